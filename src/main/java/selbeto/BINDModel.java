/*
 * Builds a training list of interaction partners and ids from the parent model's entities in init,
 * and writes an HTML table of them to the build info. scoreEntity then rates any entity by how
 * many of its own BIND interactions and refseq ids appear in that list.
 */
package selbeto;

import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class BINDModel  extends GeneralSubModel {

	/**
	 * Every partner id and refseq id gathered from training entities, with duplicates kept;
	 * scoreEntity checks membership with a linear contains.
	 */
	private Vector interactions;

	public BINDModel(Model m) throws Exception {
		super(m);
		setUniqueName(this.getClass().getName());
	}

	protected void init() throws Exception {
		BioEntitySet bes=getParentModel().getEntities();
		interactions= new Vector();
		addToBuildInfo("<h2>Training information of submodel 'selbeto.BINDModel'</h2>");
		addToBuildInfo("<h3>Set of interacting proteins:</h3>");
		addToBuildInfo("<table border=1 cellpadding=1 cellspacing=0>" +
		"<tr><td><b>HUGO</b></td><td><b>Ensembl</b></td><td><b>Interacts with...</b></td></tr>");
		for (Iterator it=bes.iterator(); it.hasNext(); ) {
			BioEntity be=(BioEntity)it.next();
			Vector ints=new Vector();
			// An exception for one entity is printed and the loop moves on, but any ids already
			// collected into ints are still added to interactions below.
			try {
				ints=be.getBINDInteractions();
				// A refseq value may hold several ids joined by '|', and each one becomes its own
				// entry.
				StringTokenizer tokenizer=new StringTokenizer(be.getId("refseq"), "|");
				while (tokenizer.hasMoreTokens())
					ints.add(tokenizer.nextToken());
        be.setUsedToBuild(getUniqueName());

				addToBuildInfo("<tr><td>"+be.getId("hugo")+"</td>");
				addToBuildInfo("<td>"+be.getId("ensembl")+"</td><td>");
				String intsStr="";
				for (Iterator it2=ints.iterator(); it2.hasNext(); )
					intsStr+=it2.next()+"|";
				addToBuildInfo(intsStr.substring(0,intsStr.length()-1));
				addToBuildInfo("</td></tr>");
			} catch (Exception e) {
				e.printStackTrace();
			}
			interactions.addAll(ints);
		}
		addToBuildInfo("</table>");
    System.out.println(new Date()+": BINDModel built.");
	}

	public double scoreEntity(BioEntity entity) {
		int norm=0;
		int hits=0;
		try {
			Vector test=entity.getBINDInteractions();
			StringTokenizer tokenizer=new StringTokenizer(entity.getId("refseq"), "|");
			while (tokenizer.hasMoreTokens())
				test.add(tokenizer.nextToken());
			norm=test.size();
			String binders="This protein interacts with these proteins of the training set: ";
      for (Iterator it=test.iterator(); it.hasNext();) {
        String interId=(String)it.next();
        if (interactions.contains(interId)) {
          hits++;
          binders=binders+interId+",";
        }
      }
			// Strips the trailing comma; with no hits it strips the trailing space of the prefix
			// instead.
			entity.getDescrMap().put("BIND", binders.substring(0,binders.length()-1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Lower is better: 4 ids with 2 found in training give 4/2 = 2.0, and no hits gives
		// positive infinity.
		if (hits==0) {
			return Double.POSITIVE_INFINITY;
		}
		else {
			return (double) norm/hits;
		}
	}
}
