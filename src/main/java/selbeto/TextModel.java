/*
 * Builds a reference term-weight vector for the parent model's entities through one remote text
 * service call and scores an entity as one minus its cosine with that vector. init reads the
 * corpus, id type, vocabulary and weighting scheme from GlobalProperties. It collects every
 * entity's ids of that type, splitting on "|", and sends them in a single runTXTGate request. The
 * returned word ids and weights, ordered by weight, become the stored profile. When no result
 * comes back, init throws so the failure reaches its caller.
 */
package selbeto;

import selbeto.ext.SOAPClient;
import selbeto.util.GlobalProperties;
import selbeto.util.Tools;
import selbeto.util.VectorRepresentation;

import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import taltelor.util.DocTermVector;

public class TextModel extends VectorSubModel {

    public TextModel(Model m) throws Exception {
        super(m);
        this.setUniqueName("selbeto.TextModel");
        this.setMetaInfo("This submodel retrieves the average term frequency "
                +"vector for the specified set of biological entities.");
    }

    protected void init() throws Exception {
        final String corpus = GlobalProperties.getTxtCorpus();
        final String idtype = GlobalProperties.getTxtIdType();
        final String domvoc = GlobalProperties.getTxtDomVoc();
        final String weightingScheme = GlobalProperties.getTxtWeighting();
        final BioEntitySet entities = this.getParentModel().getEntities();
        
        final Vector geneList = new Vector(entities.size());
        String organism = "";
        Iterator i = entities.iterator();
        while (i.hasNext()) {
            final BioEntity be = (BioEntity) i.next();
            // The configured id type is lowercased before the lookup.
            final String gene_id = be.getId(idtype.toLowerCase());
            // The species is overwritten on each pass, so the last entity's species is the one
            // sent with the request.
            organism = be.getSpecies();
            if (gene_id != null && !gene_id.equals("")) {
            		// A combined id such as 123|456 adds two separate ids; null or empty ids add
            		// none.
            		StringTokenizer tokenizer = new StringTokenizer(gene_id, "|");
            		while (tokenizer.hasMoreTokens()) {
            			final String parsed_id = tokenizer.nextToken();
            			geneList.add(parsed_id);
            		}
            }
        }
        
        System.out.println("Profiling multiple genes. Genes are:");
        System.out.println(geneList);
        
        DocTermVector dtv = null;
        try {
			// A failing call is only printed, leaving dtv null so the else branch below reports
			// and throws.
			dtv = SOAPClient.runTXTGate(organism, geneList, "locuslink", corpus, domvoc, weightingScheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (dtv != null) {
            this.setProfile(new VectorRepresentation(dtv.getWordIdsByWeight(),
                    dtv.getWordWeightsByWeight()));
            this.addToBuildInfo("<h2>Training information of submodel 'selbeto.TextModel'</h2>");
            this.addToBuildInfo("<h3>Average text vector representation:</h3>");
            this.addToBuildInfo(Tools.docTerm2HTML(dtv,25));
            System.out.println(new Date() + ": TextModel built.");
        }
        else {
            System.out.println("No text vector representation found!");
            this.addToBuildInfo("No text vector representation found!");
            // Throwing makes the failed build visible to the caller instead of leaving the model
            // without a profile.
            throw new Exception("No text vector representation found!");
        }
    }

    public double scoreEntity(BioEntity entity) {
        VectorRepresentation vec = entity.getTextProfile();
        // NaN is returned both when the entity has no text profile and when the cosine throws.
        double result = Double.NaN;
        if (vec != null) {
            this.addToScoringInfo(vec.toString());
            try {
                double similarity = this.getProfile().cosineOfAngleWith(vec);
                // Cosine 0.8 gives a score of 0.2.
                result = 1 - similarity;
            }
            catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        else {
            this.addToScoringInfo("No vector representation found for this entity.");
        }
        return result;
    }
}
