/*
 * Scores every gene of a serialized genome set with all the submodels of a model, then ranks them
 * and writes them out. Old scores and rankings are cleared first. Each submodel's scoreEntities
 * then stores its scores on the entities. Only after every submodel has run do resetPvals and
 * sortPval put the set in p-value order, which both the file and the returned top set follow. The
 * header and each row take their score columns from the same keySet iteration of the submodel map,
 * so the columns line up.
 */
package selbeto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;

/**
 * Scores a whole genome, a serialized BioEntitySet of all genes, with every submodel of a model.
 */
public class FullGenomeScoring {

    /**
     * Ranks the genes of genomeSetFile with each submodel of the model, writes them ordered by
     * p-value to outputFile (tab-delimited: name, Ensembl id, the score of each submodel,
     * average rank, Q-value and p-value) and returns the topN best.
     */
    public static BioEntitySet score(Model model, String genomeSetFile, String outputFile, int topN) throws Exception {
        BioEntitySet genome = BioEntitySet.deserialize(new File(genomeSetFile));
        System.out.println(new Date() + ": scoring " + genome.size() + " genes.");
        // Cleared before scoring, so scores and rankings from an earlier run do not mix with the
        // new ones.
        genome.resetScores();
        genome.resetRankings();
        for (Iterator i = model.getSubModels().values().iterator(); i.hasNext();) {
            SubModel sm = (SubModel) i.next();
            System.out.println("Scoring " + sm.getUniqueName());
            sm.scoreEntities(genome);
        }
        // This must follow the scoring loop, because the p-values are derived from the scores of
        // all submodels.
        genome.resetPvals();
        genome.sortPval();

        PrintWriter pw = new PrintWriter(new FileOutputStream(outputFile));
        String header = "Name\tEnsembl";
        for (Iterator i = model.getSubModels().keySet().iterator(); i.hasNext();)
            header += "\t" + i.next();
        pw.println(header + "\tAvgRank\tQ-value\tP-value");
        BioEntitySet top = new BioEntitySet();
        for (int j = 0; j < genome.size(); j++) {
            BioEntity be = genome.get(j);
            String line = be.getName() + "\t" + be.getId("ensembl");
            for (Iterator i = model.getSubModels().keySet().iterator(); i.hasNext();)
                line += "\t" + be.getScore((String) i.next());
            pw.println(line + "\t" + be.getAvgRank() + "\t" + be.getQint(genome) + "\t" + be.getPval(genome));
            // Because the set is already sorted by p-value, the first topN rows are the best. A
            // topN above the genome size takes every gene, and zero or less takes none.
            if (j < topN)
                top.add(be);
        }
        pw.close();
        System.out.println(new Date() + ": full genome scores written to " + outputFile);
        return top;
    }
}
