/*
 * Builds its training list from a database of human BIND interactions. init asks fetchInteractions
 * for the partners of every parent-model entity, pools those partners with the entities' own ids,
 * and writes an HTML table of each entity's partners. fetchInteractions sends two SQL queries
 * through SOAPClient, one for each side of an interaction, and result2map groups the rows into a
 * map from id to partner list. scoreEntities makes one fetch for a whole batch and scores each
 * entity against the training list. scoreEntity instead scores a single entity from its stored
 * BIND interactions and refseq ids.
 */
package selbeto;

import selbeto.ext.SOAPClient;
import selbeto.util.GlobalProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class BINDModel2 extends GeneralSubModel {

	/**
	 * Holds the pooled partner ids and own ids of the training entities; duplicates are kept and
	 * lookups scan it linearly.
	 */
	private Vector interactions;

	public BINDModel2(Model m) throws Exception {
		super(m);
		setUniqueName(this.getClass().getName());
	}

	protected void init() throws Exception {
		BioEntitySet entities=getParentModel().getEntities();

    // Falls back to refseq when the configured id type cannot be read; scoreEntities and
    // fetchInteractions repeat the same fallback.
    String idType="refseq";
    try {
      idType=GlobalProperties.getDIPDbIdType();
    }catch(Exception e)
    {
      e.printStackTrace(System.out);
    }
		interactions= new Vector();

		// One fetch covers all entities. Only the map's values (the partners) are added here; the
		// entities' own ids go in through the next loop.
		Map imap=fetchInteractions(entities.getBioEnts());
		Iterator it1=imap.keySet().iterator();
		while(it1.hasNext()){
			Vector vec=(Vector)imap.get(it1.next());
			Iterator it2=vec.iterator();
			while (it2.hasNext()) {
				interactions.add(it2.next());
			}
		}

		for(Iterator it=entities.iterator(); it.hasNext();){
			BioEntity be=(BioEntity)it.next();
			StringTokenizer tokenizer=new StringTokenizer(be.getId(idType), "|");
			while (tokenizer.hasMoreTokens()) {
				String id=tokenizer.nextToken();
				interactions.add(id);
			}
			be.setUsedToBuild(getUniqueName());
		}

		/***OUTPUT TRAINING****/
		addToBuildInfo("<h2>Training information of submodel 'selbeto.BINDModel2'</h2>");
		addToBuildInfo("<h3>Set of interacting proteins:</h3>");
		addToBuildInfo("<table border=1 cellpadding=1 cellspacing=0>" +
				"<tr><td><b>HUGO</b></td><td><b>Ensembl</b></td><td><b>Interacts with...</b></td></tr>");
		for(int i = 0; i < entities.size(); i++){
			BioEntity be = entities.get(i);
			addToBuildInfo("<tr><td>"+be.getId("hugo")+"</td>");
			System.out.print(be.getId("hugo") + "\t");
			addToBuildInfo("<td>"+be.getId("ensembl")+"</td><td>");
			System.out.print(be.getId("Ensembl") + "\t");

			StringTokenizer tokenizer = new StringTokenizer(be.getId(idType), "|");
			// A set, so a partner reached through several of the entity's ids is listed once.
			Set partners = new HashSet();
			while (tokenizer.hasMoreTokens()){
				String id = tokenizer.nextToken();
				if(imap.containsKey(id))
					partners.addAll((Vector)imap.get(id));
			}

			for(Iterator it2 = partners.iterator(); it2.hasNext(); ){
				String partner = (String)it2.next();
				addToBuildInfo(partner + "\t");
				System.out.print(partner + "\t");
			}
			System.out.println();
			addToBuildInfo("</td></tr>");
		}
		addToBuildInfo("</table>");

    System.out.println(new Date()+": BINDModel2 built.");
	}

	public double scoreEntity(BioEntity entity) {
		int norm=0;
		int hits=0;
		try {
			// Unlike scoreEntities, this path uses neither the database map nor the configured id
			// type; it works from the entity's stored interactions and its refseq ids.
			Vector test=entity.getBINDInteractions();
			StringTokenizer tokenizer = new StringTokenizer(entity.getId("refseq"), "|");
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
			entity.getDescrMap().put("BIND", binders.substring(0,binders.length()-1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (hits==0) {
			return Double.POSITIVE_INFINITY;
		}
		else {
			return (double) norm/hits;
		}
	}

  public ArrayList scoreEntities(Vector entities) {
    ArrayList results = new ArrayList();
    String idType = "refseq";
    try {
      idType = GlobalProperties.getDIPDbIdType();
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
    //all query from BIND at once
    Map imap = fetchInteractions(entities);
    for (int i = 0; i < entities.size(); i++) {
      BioEntity be = (BioEntity) entities.get(i);
      addToScoringInfo(be.toString());

      StringTokenizer tokenizer = new StringTokenizer(be.getId(idType), "|");
      // Own ids and their partners are pooled without duplicates. For example, ids A|B with
      // partners {C,D} for A give norm 4, and if B and C are in the training list the score is 4/2
      // = 2.0.
      Set tested = new HashSet();
      while (tokenizer.hasMoreTokens()) {
        String id = tokenizer.nextToken();
        tested.add(id);
        if (imap.containsKey(id))
          tested.addAll((Vector) imap.get(id));
      }

      int norm = tested.size();
      int hits = 0;

      String binders =
          "This protein interacts with these proteins of the training set: ";
      for (Iterator it = tested.iterator(); it.hasNext(); ) {
        String interId = (String) it.next();
        if (interactions.contains(interId)) {
          hits++;
          binders = binders + interId + ",";
        }
     }
      be.getDescrMap().put("BIND",
                           binders.substring(0, binders.length() - 1));

      // Both branches overwrite the NaN, and no hits gives positive infinity.
      double score = Double.NaN;
      if (hits == 0) {
        score = Double.POSITIVE_INFINITY;
      }
      else {
        score = (double) norm / hits;
      }

      be.setScore(this.getUniqueName(), score);
      // Results line up by index with the input vector, and each score is also stored on its
      // entity under this submodel's name.
      results.add(i, new Double(score));
      addToScoringInfo(""+score);
    }
    return results;
  }

	public Map fetchInteractions(Vector entities){
    String idType="refseq";
  	Map partners = new HashMap();
    try{
			idType=GlobalProperties.getDIPDbIdType();
		}catch(Exception e){
			e.printStackTrace(System.out);
		}
		// Builds an SQL IN list. An id 'A|B' becomes 'A','B' after the pipe replacement below, and
		// entities with a null or empty id are skipped.
		String entids="";
  	String[][] result1 = new String[0][0];
	  String[][] result2 = new String[0][0];

  	for (Iterator it = entities.iterator(); it.hasNext();){
  		BioEntity be = (BioEntity)it.next();
  		String id = be.getId(idType);
  		if(id != null && !id.equals("")){
  			// escape quotes so identifiers stay inside the SQL string literal
  			entids += "'" + id.replace("'", "''") + "',";
			}
  	}
  // With no usable ids no query runs, and the method returns an empty map.
  if(!entids.equals("")){
    entids = entids.replaceAll("\\|","','");
		entids = entids.substring(0, entids.length()-1);

		// Each interaction row has an A side and a B side, so both are searched, and each query
		// returns the matched id first. Partners recorded as 'NA' are excluded.
		String toSelect = "select Aacc, Bacc from bind_human where Aacc in ("+ entids + ") and " +
											"Bacc not in ('NA') order by 1";
		String fromSelect= "select Bacc, Aacc from bind_human where Bacc in ("+ entids + ") and " +
											"Aacc not in ('NA') order by 1";
		// If the first query throws, both results stay as empty arrays; if only the second throws,
		// the rows from the first are kept.
		try{
	  	result1 = SOAPClient.executeQuery(GlobalProperties.getDIPDbDriver(),
															GlobalProperties.getDIPDbUrl(),
															GlobalProperties.getDIPDbUser(),
															GlobalProperties.getDIPDbPassword(),
															toSelect);
		  result2 = SOAPClient.executeQuery(GlobalProperties.getDIPDbDriver(),
														  GlobalProperties.getDIPDbUrl(),
														  GlobalProperties.getDIPDbUser(),
														  GlobalProperties.getDIPDbPassword(),
														  fromSelect);
		}catch(Exception e){
			e.printStackTrace(System.out);
		}
		// A null result counts as zero rows.
		int result1length=0;
		if(result1 !=null)
			result1length = result1.length;
		int result2length=0;
		if(result2 !=null)
			result2length = result2.length;

		String[][] result = new String[result1length + result2length][2];
		for (int i=0; i<result1length; i++){
			result[i][0] = result1[i][0];
			result[i][1] = result1[i][1];
		}
		for (int i=0; i<result2length; i++){
			result[i+result1length][0] = result2[i][0];
			result[i+result1length][1] = result2[i][1];
		}
		partners = result2map(result);
		}
		return partners;
	}

	private Map result2map(String[][] result){
    // transforms result to map
    Map partners = new HashMap();
    // Rows with a null or empty key are skipped. A repeated pair adds the partner again, so a
    // vector may hold duplicates.
    if(result != null){
      for (int i = 0; i < result.length; i++){
				String id = result[i][0];
				if (id == null || id.equals("")){
					continue;
			    }
        Vector vec;
        if (partners.containsKey(id)){
          vec = (Vector) partners.get(id);
        }
        else{
					vec = new Vector();
          partners.put(id,vec);
        }
        vec.add(result[i][1]);
      }
    }
    return partners;
  }
}
