/*
 * Trains on the parent model's entities by asking SOAPClient.runSolraRio for the EST libraries
 * over-represented among their Ensembl ids. It then scores an entity by the libraries it shares
 * with that list. init must come first, because it fills estMap (keyed by each row's first
 * column), which scoreEntity reads. Scoring combines the corrected p-values of all matched
 * libraries in the manner of Fisher's method. It takes minus twice the sum of their logs as a
 * chi-square statistic with two degrees of freedom per match. The libraries also go into the build
 * info as an HTML table.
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
 * Scores bioentities by their over-represented EST libraries (the EST model).
 *
 */
public class SolraRioModel extends GeneralSubModel {
    /**
     * Contains all significantly (bonferroni corrected) over-represented
     * EST libraries from SOAPClient.runSolraRio.
     * @see selbeto.ext.SOAPClient#runSolraRio
     */
    public String signifEst[][];
    /** Maps EST library keys to the correct index into {@link #signifEst }. */
    public Map estMap;

    /**
     * Sole constructor.
     * Sets the unique name of this submodel.
     * @throws Exception when the submodel cannot be built.
     * 
     */
    public SolraRioModel(Model m) throws Exception {
        super(m);
        setUniqueName("selbeto.SolraRioModel");
    }

    /**
     * Constructs the list of over-represented EST libraries for the current
     * dataset.
     * Live SOAP request.
     *
     * @see selbeto.ext.SOAPClient
     */
    public void init() throws Exception {
        estMap = new HashMap();
        // This threshold is passed to runSolraRio as is.
        double threshold = 1.0;
        Vector ensList = new Vector();
        // The species of the first entity is the one all entities must share; an empty entity set
        // already fails at get(0).
        String species = ((BioEntity) getParentModel().getEntities().get(0)).getSpecies();
        // Extract array of gene names from BioEntitySet
        Iterator it = getParentModel().getEntities().iterator();
        BioEntity ent = null;
        while (it.hasNext()) {
            ent = (BioEntity) it.next();
            // The comparison ignores case. An entity of a different species ends the build with an
            // exception, and the entities before it keep their added est identifier.
            if (ent.getSpecies().equalsIgnoreCase(species)) {
                String ensId = (String) ent.getIds().get("ensembl");
                // Entities without an Ensembl id are not sent to the service, but they still get
                // their est identifier.
                if ((ensId != null) && !ensId.equalsIgnoreCase("")) {
                    ensList.add(ensId);
                }
                // Every entity of the species gets the est identifier, but only those where it is
                // non-empty are marked as used to build this submodel.
                ent.addIdentifier("est");
                if (!ent.getId("est").equals(""))
                    ent.setUsedToBuild(getUniqueName());
            }
            else
                throw new Exception("Species for all bioentities should be the same");
        }

        signifEst = SOAPClient.runSolraRio(species, threshold, ensList);

        addToBuildInfo("<h2>Training information of submodel 'selbeto.SolraRioModel'</h2>");
        addToBuildInfo("<h3>Over-represented EST libraries for this training set are:</h3>");
        addToBuildInfo("<table border=1 cellpadding=1 cellspacing=0>");
        addToBuildInfo("<tr><td><b>Attribute</b></td><td><b>Nr. of genes</b></td><td><b>Frequency</b></td><td><b>P-value</b></td><td><b>Corrected-P value</b></td></tr>");
        for (int i = 0; i < signifEst.length; i++) {
            String str[] = signifEst[i];
            // Keyed by the library in the first column; a duplicate key keeps the last row.
            estMap.put(str[0], str);
            addToBuildInfo("<tr>");
            for (int j = 0; j < str.length; j++) {
                System.out.print(str[j] + "\t");
                addToBuildInfo("<td>" + str[j] + "</td>");
            }
            System.out.println();
            addToBuildInfo("</tr>");
        }
        addToBuildInfo("</table>");
        System.out.println((new Date()) + ": selbeto.SolraRioModel built.");
    }

    /**
     * Calculates the combined probability score for the current BioEntity given
     * the over-represented EST libraries towards the current dataaset.
     *
     * @param ent the BioEntity to test.
     * @return the combined probability score of the current bioentity given the
     * current dataset represented by this submodel.
     */
    public double scoreEntity(BioEntity ent) {
        String est = "est";
        StringTokenizer tok = new StringTokenizer(ent.getId(est), "|");
        // No est identifier gives NaN rather than 1.0, so a missing identifier differs from one
        // that matched no over-represented library.
        if (ent.getId(est).equals("")) {
            return Double.NaN;
        }
        else {
            addToScoringInfo(ent.getId(est));
            int nrHits = 0;
            double score = 0.0;
            double pval = 1.0;
            double correctedPval = Double.NaN;
            while (tok.hasMoreElements()) {
                Object o = tok.nextElement();
                // Each "|"-separated library of the entity is looked up, and only those in estMap
                // add to the score.
                if (estMap.containsKey(o)) {
                    nrHits++;
                    try {
                        // The corrected p-value is column 4 here, the fifth of the five header
                        // columns, because this table has no description column. If parsing fails,
                        // the previous hit's value is kept, or NaN on the first hit.
                        correctedPval = Double.parseDouble(((String[]) estMap.get(o))[4]);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A value of exactly 0 would make the log negative infinity. It is raised to
                    // Double.MIN_VALUE, which adds about 1489 to the score.
                    if (correctedPval == 0)
                        correctedPval = Double.MIN_VALUE;
                    score -= 2 * Math.log(correctedPval);
                }
            }

            if (nrHits != 0) {
                // For example, one hit with corrected p = 0.05 gives score = -2 × ln 0.05 ≈ 5.99,
                // tested with 2 degrees of freedom.
                pval = Tools.chiSquarePvalue(2 * nrHits, score);
                return pval;
            }
            else
                return 1.0;
        }
    }
}
