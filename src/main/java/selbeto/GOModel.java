/*
 * Trains on the parent model's entities by asking SOAPClient.runGO4G for the GO terms
 * over-represented among their Ensembl ids. It then scores any entity by the terms it shares with
 * that list. init must run before scoreEntity, because it fills goMap (keyed by each row's first
 * column), which scoreEntity reads. A score combines the corrected p-values of the matched terms
 * in the manner of Fisher's method. It takes minus twice the sum of their logs and passes that to
 * a chi-square test with twice as many degrees of freedom as there are matches. init also writes
 * the terms into the build info as an HTML table.
 */
package selbeto;

import selbeto.ext.SOAPClient;
import selbeto.util.Tools;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Scores bioentities by their over-represented GO terms.
 *
 */
public class GOModel extends GeneralSubModel {
    /**
     * Contains all significantly (bonferroni corrected) over-represented
     * GO terms from SOAPClient.runGO4G.
     * @see selbeto.ext.SOAPClient#runGO4G
     */
    public String signifGO[][];
    /** Maps GO keys to the correct index into {@link #signifGO }. */
    public Map goMap;

    /**
     * Sole constructor.
     * Sets the unique name of this submodel.
     * @throws Exception when the submodel cannot be built.
     * 
     */
    public GOModel(Model m) throws Exception {
        super(m);
        setUniqueName("selbeto.GOModel");
    }

    /**
     * Constructs the list of over-represented GO terms for the current
     * dataset.
     * Live SOAP request.
     *
     * @see selbeto.ext.SOAPClient
     */
    public void init() throws Exception {
        goMap = new HashMap();
        // This threshold is passed to runGO4G as is.
        double threshold = 1.0;
        Vector ensList = new Vector();
        // The first entity's species is the reference for all the others; an empty entity set
        // already fails here, at get(0).
        String species = ((BioEntity) getParentModel().getEntities().get(0)).getSpecies();
        // Extract array of gene names from BioEntitySet
        Iterator it = getParentModel().getEntities().iterator();
        BioEntity ent = null;
        while (it.hasNext()) {
            ent = (BioEntity) it.next();
            // Species are compared without regard to case. An entity of another species stops the
            // build with an exception, and the entities handled before it keep their added go
            // identifier.
            if (ent.getSpecies().equalsIgnoreCase(species)) {
                String ensId = (String) ent.getIds().get("ensembl");
                // An entity without an Ensembl id is left out of the query, but it still gets its
                // go identifier below.
                if ((ensId != null) && !ensId.equalsIgnoreCase("")) {
                    ensList.add(ensId);
                }
                // The go identifier is added to every entity, but only an entity with a non-empty
                // one is marked as used to build this submodel.
                ent.addIdentifier("go");
                if (!ent.getId("go").equals(""))
                    ent.setUsedToBuild(getUniqueName());
            }
            else
                throw new Exception("Species for all bioentities should be the same");
        }

        signifGO = SOAPClient.runGO4G(species, threshold, ensList);

        addToBuildInfo("<h2>Training information of submodel 'selbeto.GOModel'</h2>");
        addToBuildInfo("<h3>Over-represented GO terms for this training set are:</h3>");
        addToBuildInfo("<table border=1 cellpadding=1 cellspacing=0>");
        addToBuildInfo("<tr><td><b>Attribute</b></td><td><b>Description</b></td><td><b>Nr. of genes</b></td><td><b>Frequency</b></td><td><b>P-value</b></td><td><b>Corrected-P value</b></td></tr>");
        for (int i = 0; i < signifGO.length; i++) {
            String str[] = signifGO[i];
            // The key is the term in the first column; a later row with the same key replaces an
            // earlier one.
            goMap.put(str[0], str);
            addToBuildInfo("<tr>");
            for (int j = 0; j < str.length; j++) {
                System.out.print(str[j] + "\t");
                addToBuildInfo("<td>" + str[j] + "</td>");
            }
            System.out.println();
            addToBuildInfo("</tr>");
        }
        addToBuildInfo("</table>");
        System.out.println((new Date()) + ": selbeto.GOModel built.");
    }

    /**
     * Calculates the combined probability score for the current BioEntity given
     * the over-represented GO terms towards the current dataaset.
     *
     * @param ent the BioEntity to test.
     * @return the combined probability score of the current bioentity given the
     * current dataset represented by this submodel.
     */
    public double scoreEntity(BioEntity ent) {
        String go = "go";
        StringTokenizer tok = new StringTokenizer(ent.getId(go), "|");
        // An entity without GO terms gets NaN, which sets it apart from an entity that has terms
        // but no over-represented ones and gets 1.0.
        if (ent.getId(go).equals("")) {
            return Double.NaN;
        }
        else {
            addToScoringInfo(ent.getId(go));
            int nrHits = 0;
            double score = 0.0;
            double pval = 1.0;
            double correctedPval = Double.NaN;
            while (tok.hasMoreElements()) {
                Object o = tok.nextElement();
                // The tokens are the "|"-separated terms of the entity, and only terms found in
                // goMap count as hits.
                if (goMap.containsKey(o)) {
                    nrHits++;
                    try {
                        // Column 5 holds the corrected p-value, the sixth column of the table
                        // header. If parsing fails, the value of the previous hit is kept, or NaN
                        // on the first hit.
                        correctedPval = Double.parseDouble(((String[]) goMap.get(o))[5]);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A corrected p-value of 0 would make the log infinite. Double.MIN_VALUE keeps
                    // it finite instead, adding about 1489 to the score.
                    if (correctedPval == 0)
                        correctedPval = Double.MIN_VALUE;
                    score -= 2 * Math.log(correctedPval);
                }
            }

            if (nrHits != 0) {
                // For example, two hits with corrected p-values of 0.01 each give score = 2 × 2 ×
                // 4.605 = 18.42, which is tested with 4 degrees of freedom.
                pval = Tools.chiSquarePvalue(2 * nrHits, score);
                return pval;
            }
            else
                return 1.0;
        }
    }
}
