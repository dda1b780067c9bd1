/*
 * Builds a reference vector from the entities' ProxMotif profiles and scores an entity as one
 * minus its cosine with that vector. init keeps profiles that exist and hold no NaN, and marks
 * those entities as used to build. It then sums the kept profiles element-wise, without dividing
 * by their count, to the length of the longest one. scoreEntity returns NaN when the entity has no
 * profile and 1 when the cosine throws.
 */
package selbeto;

import selbeto.util.VectorRepresentation;

import java.util.Iterator;
import java.util.Vector;

public class ProxMotifModel extends VectorSubModel {

    public ProxMotifModel(Model m) throws Exception {
        super(m);
        this.setUniqueName(this.getClass().getName());
        this.setMetaInfo("This submodel retrieves the average motif profile" +
        		"for the specified set of biological entities.");
    }

    protected void init() throws Exception {
        final BioEntitySet entities = this.getParentModel().getEntities();
        final Vector profiles = new Vector(entities.size());
        int nrOfElements = 0;
        // Reads the first entity's ProxMotif id, so the entity set is expected to be non-empty.
        addToBuildInfo(entities.get(0).getId("ProxMotif"));
        Iterator i = entities.iterator();
        while (i.hasNext()) {
            BioEntity be = (BioEntity) i.next();
            VectorRepresentation profile = be.getProxMotifProfile();
            if (profile != null && !profile.isNaN()) {
                this.addToBuildInfo(be.getId("ensembl") + "\t");
                this.addToBuildInfo(be.getId("hugo") + "\t");
                // The stored vector takes the length of the longest kept profile.
                int size = profile.getElements().length;
                if (size > nrOfElements) {
                    nrOfElements = size;
                }
                profiles.add(profile);
                be.setUsedToBuild(this.getUniqueName());
                this.addToBuildInfo(profile.toStringTab()+"\n");
            }
        }
        double[] result = new double[nrOfElements];
        for (int i1 = 0; i1 < result.length; i1++) {
            result[i1] = 0;
        }
        Iterator i1 = profiles.iterator();
        while (i1.hasNext()) {
            VectorRepresentation vr = (VectorRepresentation) i1.next();
            for (int j = 0; j < result.length; j++) {
                // Plain element-wise sum: kept values 0.2 and 0.6 give 0.8 at that position, and
                // no kept profiles leave all zeros.
                result[j] += vr.getElement(j);
            }
        }
        VectorRepresentation vr = new VectorRepresentation(result);
        this.setProfile(vr);
        this.addToBuildInfo("Average prox motif vector representation set to:\n");
        this.addToBuildInfo(vr.toString());
    }

    public double scoreEntity(BioEntity entity) {
        VectorRepresentation vec = entity.getProxMotifProfile();
        double similarity = 0;
		double result = 1;             
		if (vec != null) {
            this.addToScoringInfo(vec.toString());
            try {
                // Cosine 0.8 gives a score of 0.2.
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
