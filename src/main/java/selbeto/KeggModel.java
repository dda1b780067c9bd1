/*
 * Submodel that, while being constructed, collects the Entrez Gene ids of the parent model's
 * training entities, sends them to SOAPClient.runKegg and keeps the returned rows in a map keyed
 * by KEGG pathway id. scoreEntity matches an entity's pipe-separated KEGG ids against that map and
 * combines the corrected p-values of the hits with Fisher's method into a chi-square p-value. The
 * build also prints the rows and logs them as an HTML table.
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
 * Scores bioentities by their over-represented KEGG pathways.
 *
 */
public class KeggModel extends GeneralSubModel {
    /**
     * Contains <i>all</i> significantly (bonferroni corrected) over-represented
     * KEGGs from SOAPClient.runKegg.
     * @see selbeto.ext.SOAPClient#runKegg
     */
    public String signifKegg[][];
    /** Maps KEGG keys to the correct index into {@link #signifKegg signifKegg}. */
    public Map keggMap;

    /**
     * Sole constructor.
     * Sets the unique name of this submodel.
     * @throws Exception when the submodel cannot be built.
     * 
     */
    public KeggModel(Model m) throws Exception {
        super(m);
        // init() has already run under the default runtime class name, which equals this string,
        // so the entities marked there keep a matching key.
        setUniqueName("selbeto.KeggModel");
    }

    /**
     * Constructs the list of over-represented KEGGs for the current dataset.
     * Live SOAP request.
     *
     * @see selbeto.ext.SOAPClient
     */
    public void init() throws Exception {
        keggMap = new HashMap();
        double threshold = 1.0;
        Vector locList = new Vector();
        // The first entity's species is the reference, and any entity whose species differs,
        // ignoring case, makes init throw.
        String species = ((BioEntity) getParentModel().getEntities().get(0)).getSpecies();
        // Extract array of gene names from BioEntitySet
        Iterator it = getParentModel().getEntities().iterator();
        BioEntity ent = null;
        while (it.hasNext()) {
            ent = (BioEntity) it.next();
            if (ent.getSpecies().equalsIgnoreCase(species)) {
                // One entity may carry several Entrez ids separated by '|', and each one is added
                // to the request, so an entity can contribute more than one id.
                String entrezIds = ent.getId("entrezgene");
                if ((entrezIds != null) && !entrezIds.equalsIgnoreCase("")) {
                    StringTokenizer tokenizer = new StringTokenizer(entrezIds, "|");
                    while (tokenizer.hasMoreTokens()) {
                        locList.add(tokenizer.nextToken());
                    }
                }
                ent.addIdentifier("kegg");
                // Only entities whose KEGG identifier comes back non-empty are marked as used to
                // build this submodel.
                if (!ent.getId("kegg").equals(""))
                    ent.setUsedToBuild(getUniqueName());
            }
            else
                throw new Exception("Species for all bioentities should be the same");
        }

        // Only the threshold and the Entrez ids are sent, and the species serves solely for the
        // consistency check above.
        signifKegg = SOAPClient.runKegg(threshold, locList);

        addToBuildInfo("<h2>Training information of submodel 'selbeto.KeggModel'</h2>");
        addToBuildInfo("<h3>Over-represented KEGG pathways for this training set are:</h3>");
        addToBuildInfo("<table border=1 cellpadding=1 cellspacing=0>");
        addToBuildInfo("<tr><td><b>Attribute</b></td><td><b>Description</b></td><td><b>Nr. of genes</b></td><td><b>Frequency</b></td><td><b>P-value</b></td><td><b>Corrected-P value</b></td></tr>");
        for (int i = 0; i < signifKegg.length; i++) {
            String str[] = signifKegg[i];
            // Rows are keyed by column 0, and scoreEntity parses column 5, the corrected p-value
            // column of the header.
            keggMap.put(str[0], str);
            addToBuildInfo("<tr>");
            for (int j = 0; j < str.length; j++) {
                System.out.print(str[j] + "\t");
                addToBuildInfo("<td>" + str[j] + "</td>");
            }
            System.out.println();
            addToBuildInfo("</tr>");
        }
        addToBuildInfo("</table>");
        System.out.println((new Date()) + ": KeggModel built.");
    }

    /**
     * Calculates the combined probability score for the current BioEntity given
     * the over-represented KEGG towards the current dataaset.
     *
     * @param ent the BioEntity to test.
     * @return the combined probability score of the current bioentity given the
     * current dataset represented by this submodel.
     */
    public double scoreEntity(BioEntity ent) {
        // An entity without KEGG ids yields NaN, so scoreEntities(BioEntitySet) gives it ranking
        // -1.
        if (ent.getId("kegg").equals("")) {
            return Double.NaN;
        }
        else {
            addToScoringInfo(ent.getId("kegg"));
            StringTokenizer tok = new StringTokenizer(ent.getId("kegg"), "|");
            int nrHits = 0;
            double score = 0.0;
            double pval = 1.0;
            double correctedPval = Double.NaN;
            while (tok.hasMoreElements()) {
                Object o = tok.nextElement();
                if (keggMap.containsKey(o)) {
                    nrHits++;
                    try {
                        // A failed parse leaves correctedPval at its earlier value: NaN before any
                        // successful parse, otherwise the previous hit's p-value.
                        correctedPval = Double.parseDouble(((String[]) keggMap.get(o))[5]);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Zero is replaced by Double.MIN_VALUE because ln(0) would make the score
                    // infinite.
                    if (correctedPval == 0)
                        correctedPval = Double.MIN_VALUE;
                    // The statistic adds -2 ln p per hit, so a single hit with 0.001 gives about
                    // 13.82 with 2 degrees of freedom.
                    score -= 2 * Math.log(correctedPval);
                }
            }

            // With no matching pathway the method returns 1.0, which the ranking pass counts as a
            // maximal score for this submodel.
            if (nrHits != 0) {
                pval = Tools.chiSquarePvalue(2 * nrHits, score);
                return pval;
            }
            else
                return 1.0;
        }
    }
}
