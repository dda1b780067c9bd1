/*
 * Averages motif profiles already held by the entities into a reference vector and scores an
 * entity by how far its own motif profile points from it. init walks the parent model's entities
 * and keeps profiles that exist and hold no NaN, marking those entities as used to build. It then
 * averages the kept profiles element-wise, to the length of the configured motif name list, into
 * the stored profile. Each entity row and the average go into an HTML build table. scoreEntity
 * returns one minus the cosine between the entity's profile and that stored average, or NaN when
 * the entity has none.
 */
package selbeto;

import selbeto.util.GlobalProperties;
import selbeto.util.VectorRepresentation;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class MotifModel extends VectorSubModel {
	
    public MotifModel(Model m) throws Exception {
        super(m);
        this.setUniqueName(this.getClass().getName());
        this.setMetaInfo("This submodel retrieves the average motif profile" +
        		"for the specified set of biological entities.");
    }

    protected void init() throws Exception {
        final BioEntitySet entities = this.getParentModel().getEntities();
        final Vector profiles = new Vector(entities.size());
        int nrOfElements = 0;
        // Reads the first entity's Motif id, so the entity set is expected to be non-empty.
        addToBuildInfo(entities.get(0).getId("Motif"));
        addToBuildInfo("<h2>Training information of submodel 'selbeto.MotifModel'</h2>");
        addToBuildInfo("<h3>Fetched profiles:</h3>");
        addToBuildInfo("<table border=1 cellpadding=1 cellspacing=0>");
        addToBuildInfo("<tr><td><b>HUGO</b></td><td><b>Ensembl</b></td>");
        // The column count comes from the name list; the averaged vector and the colspan of rows
        // without a profile depend on it.
        Iterator it = GlobalProperties.getMotifNameList().iterator();
        while (it.hasNext()) {
        	    addToBuildInfo("<td><b>" + it.next() + "</b></td>");
        	    nrOfElements++;
        }
        addToBuildInfo("</tr>");
        Iterator i = entities.iterator();
        while (i.hasNext()) {
            BioEntity be = (BioEntity) i.next();
            VectorRepresentation profile = be.getMotifProfile();
            addToBuildInfo("<tr><td>" + be.getId("hugo")+"</td>");
            addToBuildInfo("<td>" + be.getId("ensembl")+"</td>");
            // Entities without a profile, or with NaN in it, are left out of the average and not
            // marked as used to build.
            if (profile != null && !profile.isNaN()) {
                profiles.add(profile);
                be.setUsedToBuild(this.getUniqueName());
                String rec = "";
                for (int j=0;j<profile.getElements().length;j++) {
                    // Flooring after multiplying by 1000 cuts to three decimals toward negative
                    // infinity, e.g. 0.98765 shows as 0.987.
                    rec += "<td>"+Math.floor(profile.getElement(j)*1000)/1000+"</td>";
                }
                addToBuildInfo(rec);
            }
            else {
                addToBuildInfo("<td colspan="+nrOfElements+">No ortholog or conserved non-coding sequences found.</td>");            
            } 
            addToBuildInfo("</tr>");
        }
        double[] result = new double[nrOfElements];
        for (int i1 = 0; i1 < result.length; i1++) {
            result[i1] = 0;
        }
        Iterator i1 = profiles.iterator();
        while (i1.hasNext()) {
            VectorRepresentation vr = (VectorRepresentation) i1.next();
            // Element-wise average over the kept profiles.
            for (int j = 0; j < result.length; j++) {
                // Dividing each term by the kept count sums straight to the mean; with no kept
                // profiles the average stays all zeros.
                result[j] += vr.getElement(j) / profiles.size();
            }
        }
        VectorRepresentation vr = new VectorRepresentation(result);
        // scoreEntity measures every entity against this stored vector.
        this.setProfile(vr);
        addToBuildInfo("<tr><td colspan=2>Average</td>");
        String rec = "";
        for (int j=0;j<vr.getElements().length;j++) {
            rec += "<td>"+Math.floor(vr.getElement(j)*1000)/1000+"</td>";
        }
        addToBuildInfo(rec+"</tr></table>");
        System.out.println(new Date() + ": MotifModel built.");
    }

    public double scoreEntity(BioEntity entity) {
        VectorRepresentation vec = entity.getMotifProfile();
        double similarity = 0;
		double result = 1;             
		if (vec != null) {
            this.addToScoringInfo(vec.toString());
            try {
                // Cosine 0.8 gives a score of 0.2. If the cosine throws, the initial 1 is
                // returned.
                similarity = this.getProfile().cosineOfAngleWith(vec);
				result = 1 - similarity;
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
            }
            return result;
        }
        else {
            this.addToScoringInfo("No vector representation found for this entity");
            return Double.NaN;
        }
    }
}
