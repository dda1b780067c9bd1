/*
 * Averages the entities' phylogenetic profiles into a reference vector and scores an entity as one
 * minus its cosine with that vector. init keeps profiles that exist and hold no NaN, and sizes the
 * average to the longest kept profile. It then averages each position over only the non-NaN values
 * there, and logs tab-separated ids and profiles to the build info. Unlike a NaN result,
 * scoreEntity returns 1 both when the entity has no profile and when the cosine fails.
 */
package selbeto;

import selbeto.util.VectorRepresentation;

import java.util.Iterator;
import java.util.Vector;

public class PhyloModel extends VectorSubModel {

    public PhyloModel(Model m) throws Exception {
        super(m);
        this.setUniqueName(this.getClass().getName());
        this.setMetaInfo("This submodel retrieves the average phylogenetic profile" +
        		"for the specified set of biological entities.");
    }

    protected void init() throws Exception {
        final BioEntitySet entities = this.getParentModel().getEntities();
        final Vector profiles = new Vector(entities.size());
        int nrOfElements = 0;
        Iterator i = entities.iterator();
        while (i.hasNext()) {
            BioEntity be = (BioEntity) i.next();
            VectorRepresentation profile = be.getPhyloProfile();
            if (profile != null && !profile.isNaN()) {
                this.addToBuildInfo(be.getId("ensembl") + "\t");
                this.addToBuildInfo(be.getId("hugo") + "\t");
                int size = profile.getElements().length;
                // The average is as long as the longest kept profile.
                if (size > nrOfElements) {
                    nrOfElements = size;
                }
                profiles.add(profile);
                be.setUsedToBuild(this.getUniqueName());
                this.addToBuildInfo(profile.toString() + "\n");
            }
        }
        double[] result = new double[nrOfElements];
        for (int i1 = 0; i1 < result.length; i1++) {
            result[i1] = 0;
        }
        for (int j = 0; j < result.length; j++) {
            int notNanSize = 0;
            Iterator i1 = profiles.iterator();
            while (i1.hasNext()) {
                VectorRepresentation vr = (VectorRepresentation) i1.next();
                if (!Double.isNaN(vr.getElement(j))) {
                    result[j] += vr.getElement(j);
                    notNanSize++;
                }
            }
            // Each position is the mean of its non-NaN values: 0.4, NaN and 0.8 give 1.2 / 2 =
            // 0.6. A position with no such values divides 0 by 0 and becomes NaN.
            result[j] = result[j] / notNanSize;
        }
        VectorRepresentation vr = new VectorRepresentation(result);
        this.setProfile(vr);
        this.addToBuildInfo("Average phylogenetic vector representation set to:\n");
        this.addToBuildInfo(vr.toString());
    }

    public double scoreEntity(BioEntity entity) {
        VectorRepresentation vec = entity.getPhyloProfile();
        if (vec != null) {
            this.addToScoringInfo(vec.toString());
        }
        else {
            this.addToScoringInfo("No vector representation found for this entity");
        }
        double similarity = 0;
        if (vec != null) {
            try {
                similarity = this.getProfile().cosineOfAngleWith(vec);
            }
            catch (Exception e) {
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
        }
        // With no profile or a failed cosine, similarity stays 0, so the score is 1.
        return 1 - similarity;
    }
}
