/*
 * Runs a ten-fold leave-out validation of the gene ranking models on each named disease gene set
 * and writes, per set, a tab-separated file of where each held-out gene ranked. For every fold it
 * either reloads a saved model and its scored test set or builds a fresh model from the remaining
 * genes. It then scores a random gene set with the held-out genes swapped in, sorts by p-value,
 * and records the rank of each held-out gene with its database probability. One database
 * connection and one prepared statement are opened first and reused across all sets and folds. The
 * remaining static helpers read list files, write strings to files and fetch neighbouring genes
 * from a public Ensembl database.
 */
package selbeto;

import selbeto.util.GlobalProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds only static methods, so the constructor is never needed by the code shown.
 */
public class ValidationNfold {
    public ValidationNfold() {
    }

    public static void main(String[] args) throws Exception {
        // Arguments are read in order as nrRandom, dir and startAt; dir is joined to file names
        // with no separator added, so it must end with one.
        ValidationNfold.validate(new Integer(args[0]).intValue(), args[1], new Integer(args[2]).intValue());
    }

    public static void validate(int nrRandom, String dir, int startAt) throws Exception {
        File f;
        String species = "homo_sapiens";
        String idType = "ensembl";
        String[] setNames = new String[]{"alzheimer", "leukemia"};
        BioEntitySet es = null;
        BioEntitySet leftOutSet = null;
        BioEntity leftOut = null;
        boolean takenFromFile = false;
        Connection connection = null;
        String dbURL = GlobalProperties.getDPDbUrl();
        PreparedStatement s = null;
        ResultSet rs = null;
        // Loads the JDBC driver class by name before DriverManager is asked for a connection.
        Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        connection = DriverManager.getConnection(dbURL, GlobalProperties.getDPDbUser(), GlobalProperties.getDPDbPassword());
        // Prepared once and rebound for every ranked gene in every fold, so the connection must
        // stay open until the final close after all sets.
        s = connection.prepareStatement("select prob from disease_probs where ens =?");
        int k = startAt;
        // startAt skips the first sets, so a value at or past the array length does no work and
        // only closes the connection.
        while (k < setNames.length) {
            f = new File(dir + "validation_" + setNames[k] + "_" + nrRandom + "random.txt");
            // A set whose result file already exists is skipped entirely, so an interrupted run
            // can be restarted and only unfinished sets are redone.
            if (!f.exists()) {
                System.out.println(f.getAbsolutePath() + " does not exist");

                StringBuffer outputBuf = new StringBuffer();
                StringBuffer randomGenesBuf = new StringBuffer();

                outputBuf.append("Run\tEnsembl\tPval\tEval\tRank\tAvgRank\tDProb\tGO\tEST\tIpr\t" + "Blast\tKegg\tBIND\tText\tMotif\tCRM\tGeoAtlas\trGO\trEST\trIpr\trBlast\trKegg\trBIND\t" + "rText\trMotif\trCRM\trAtlas\tnGO\tnEST\tnIpr\tnBlast\tnKegg\tnBIND\tnText\tnMotif\tnCRM\tnAtlas\n");

                System.out.print("Reading " + dir + setNames[k] + ".bin ...");
                es = BioEntitySet.deserialize(new File(dir + setNames[k] + ".bin"));
                System.out.println(" found " + es.size() + " genes");
                // Fold size is the integer quotient, e.g. 53 genes give outSize 5 and folds [0,5)
                // to [45,50); the last es.size() % N genes are never held out and stay in every
                // working set.
                int N = 10;
                int outBegin = 0;
                int outSize = es.size() / N;
                System.out.println("outSize=" + outSize);
                int outEnd = outSize;
                // each run leaves out one fold [outBegin, outEnd) and trains on the rest
                for (int n = 0; n < N; n++) {
                    takenFromFile = false;
                    BioEntitySet workingSet = new BioEntitySet();
                    leftOutSet = new BioEntitySet();
                    HashSet leftOutNames = new HashSet();
                    System.out.println("leftoutset= ");
                    for (int i = outBegin; i < outEnd; i++) {
                        leftOutSet.add(es.get(i));
                        // These Ensembl ids are the only genes later written to the output; every
                        // other ranked gene is only counted toward rank.
                        leftOutNames.add(es.get(i).getId("ensembl"));
                        System.out.println(es.get(i).getName());
                    }
                    System.out.println("working set = ");
                    for (int i = 0; i < outBegin; i++) {
                        workingSet.add(es.get(i));
                        System.out.println(es.get(i).getName());
                    }
                    for (int i = outEnd; i < es.size(); i++) {
                        workingSet.add(es.get(i));
                        System.out.println(es.get(i).getName());
                    }

                    Model m = null;
                    BioEntitySet testSet = null;

                    // A saved model for this set, random size and fold is reused if present, which
                    // also skips scoring because takenFromFile becomes true.
                    f = new File(dir + "model_" + setNames[k] + "_" + nrRandom + "_random_" + n + "_" + n + ".bin");
                    if (f.exists()) {
                        System.out.println(f.getAbsolutePath() + " already exists -> reading from file");
                        m = Model.deserialize(new File(dir + "model_" + setNames[k] + "_" + nrRandom + "_random_" + n + "_" + n + ".bin"));
                        testSet = m.getTestedEntities();
                        Iterator it = testSet.iterator();
                        while (it.hasNext()) {
                            BioEntity be = (BioEntity) it.next();
                            System.out.println("1\t" + be.getId("ensembl"));
                        }
                        takenFromFile = true;
                        // Stored p-values on the reloaded set are reset so that sortPval and the
                        // rank loop below work from a fresh state.
                        testSet.resetPvals();
                    } else {
                        System.out.println(f.getAbsolutePath() + " does not exist");
                        // Builds the model from the working set only, so the held-out fold cannot
                        // influence its scores.
                        m = new Model(workingSet, "");
                        GeneralSubModel goModel = new GOModel(m);
                        m.addSubModel(goModel);
                        GeneralSubModel estModel = new SolraRioModel(m);
                        m.addSubModel(estModel);
                        GeneralSubModel iprModel = new IprModel(m);
                        m.addSubModel(iprModel);
                        GeneralSubModel blastModel = new BlastModel(m);
                        m.addSubModel(blastModel);
                        GeneralSubModel keggModel = new KeggModel(m);
                        m.addSubModel(keggModel);
                        GeneralSubModel bindModel = new BINDModel(m);
                        m.addSubModel(bindModel);
                        GeneralSubModel textModel = new TextModel(m);
                        m.addSubModel(textModel);
                        GeneralSubModel motifModel = new MotifModel(m);
                        m.addSubModel(motifModel);
                        GeneralSubModel crmModel = new CisRegModuleModel(m);
                        m.addSubModel(crmModel);
                        // Every expression database setting is taken from the same position of its
                        // property list, so all those lists must hold at least nine entries.
                        int index = 8;
                        String driver = (String) GlobalProperties.getExpDbDrivers().get(index);
                        String url = (String) GlobalProperties.getExpDbUrls().get(index);
                        String user = (String) GlobalProperties.getExpDbUsers().get(index);
                        String password = (String) GlobalProperties.getExpDbPasswords().get(index);
                        // Overwrites idType with the expression database's id type, which is then
                        // passed to ExpressionModel.
                        idType = (String) GlobalProperties.getExpDbIdTypes().get(index);
                        String select = (String) GlobalProperties.getExpDbSelects().get(index);
                        System.out.println("expression: " + select + "|" + driver + "|" + url + "|" + user + "|" + "****" + "|" + idType);
                        GeneralSubModel atlasModel = new ExpressionModel(m, "geo_atlas", driver, url, user, password, idType, select);
                        m.addSubModel(atlasModel);
                    }
                    if (!takenFromFile) {
                        // Picks a number from 0 to 98, selecting one of the prebuilt random set
                        // files under randomSets.
                        int randomNumber = (int) (Math.random() * 99.0);
                        if (randomNumber < 0 || randomNumber > 99) {
                            randomNumber = (int) (Math.random() * 99.0);
                        }

                        File randomSetFile = new File(dir + "randomSets/" + nrRandom + "_random" + randomNumber + ".bin");
                        testSet = BioEntitySet.deserialize(randomSetFile);
                        System.out.println("Random set " + randomSetFile.getName() + "contains " + testSet.size() + " genes");
                        // Drops the first outSize genes so the held-out genes take their place
                        // after the merge; the random file must hold at least outSize genes or
                        // remove fails.
                        for (int i = 0; i < outSize; i++) {
                            testSet.remove(0);
                        }
                        testSet = BioEntitySet.merge(testSet, leftOutSet);
                        System.out.println("Random set contains " + testSet.size() + " genes");

                        // Each submodel scores the same test set; the identifier type it needs is
                        // added to the set just before its own scoring call.
                        Iterator it = m.getSubModels().keySet().iterator();
                        while (it.hasNext()) {
                            String smName = (String) it.next();
                            SubModel sm = m.getSubModel(smName);
                            // Submodels are matched by their keys as fully qualified class names,
                            // so a renamed class would score without its identifier being added.
                            if (smName.equals("selbeto.TextModel") || smName.equals("selbeto.KeggModel")) {
                                testSet.addIdentifier("entrezgene");
                            } else if (smName.equals("selbeto.GOModel")) {
                                testSet.addIdentifier("go");
                            } else if (smName.equals("selbeto.IprModel")) {
                                testSet.addIdentifier("interpro");
                            }
                            sm.scoreEntities(testSet);
                        }
                        m.setTestedEntities(testSet);
                    }
                    // After sorting, rank counts every gene in the test set, random and held-out
                    // alike, so a held-out gene's rank is its position among all scored genes.
                    testSet.sortPval();
                    int rank = 1;
                    Iterator iter = testSet.iterator();
                    while (iter.hasNext()) {
                        BioEntity b = (BioEntity) iter.next();
                        String prob = "";
                        s.setString(1, b.getId("ensembl"));
                        rs = s.executeQuery();
                        // Genes with no row in disease_probs keep an empty prob field in the
                        // output.
                        if (rs.next()) {
                            prob = rs.getString("prob");
                        }
                        if (leftOutNames.contains(b.getId("ensembl"))) {
                            // Row fields are fold number, id, p-value, Bonferroni-corrected value,
                            // rank, average rank and probability.
                            outputBuf.append(n + "\t" + b.getId("ensembl") + "\t" + b.getPval(testSet) + "\t" + b.getPvalBonfer(testSet) + "\t" + rank + "\t" + b.getAvgRank() + "\t" + prob + "\t");
                            outputBuf.append("\n");
                        }
                        rank++;
                    }
                    // Slides the held-out window by one fold width for the next run.
                    outBegin += outSize;
                    outEnd += outSize;
                }
                // Written only after all N folds finish, so this file's presence is what the
                // existence check at the top uses to skip the set.
                ValidationNfold.stringToFile(outputBuf.toString(), dir + "validation_" + setNames[k] + "_" + nrRandom + "random.txt");
                ValidationNfold.stringToFile(randomGenesBuf.toString(), dir + "validation_" + setNames[k] + "_" + nrRandom + "random_testGenesRankings.txt");
            }
            k++;
        }
        connection.close();
    }

    /**
     * Writes the whole string to path, replacing any existing file, and returns the File for it.
     */
    public static File stringToFile(String string, String path) throws Exception {
        File file = new File(path);

        PrintWriter print = new PrintWriter(new FileOutputStream(file));

        print.write(string);
        print.close();

        return file;
    }

    /**
     * Keeps the second whitespace-separated field of each trimmed line. Splitting on single
     * whitespace makes runs of spaces produce empty fields. A line without a second field
     * throws inside the try, which stops reading and returns the lines gathered so far.
     */
    public static ArrayList arrayListFromMultiColumnFile(String path) {
        ArrayList list = new ArrayList();
        try {
            BufferedReader in = new BufferedReader(new FileReader(path));

            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                String[] fields = line.split("\\s");
                System.out.println(String.join("\t", fields));
                if (!fields[1].equalsIgnoreCase("")) {
                    list.add(fields[1]);
                }
            }
            in.close();
        } catch (Exception e) {
            System.err.println("File input error");
        }
        return list;
    }

    /**
     * Returns each non-blank line, trimmed, in file order; any read error prints the stack trace
     * and returns the lines gathered before it.
     */
    public static ArrayList arrayListFromFile(String path) {
        ArrayList list = new ArrayList();
        try {
            BufferedReader in = new BufferedReader(new FileReader(path));

            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (!line.equalsIgnoreCase("")) {
                    list.add(line);
                }
            }
            in.close();
        } catch (Exception e) {
            System.err.println("File input error");
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns up to nrAround gene ids at or before the start position of gene ens on its
     * chromosome, nearest first, followed by up to nrAround ids after it, nearest first.
     */
    public static ArrayList getGenesAround(String ens, int nrAround) throws Exception {
        // The host comes from the ensembl.host system property, with a built-in default when it is
        // unset.
        String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_22_1";
        String dbUser = "anonymous";
        String dbPasswd = "";
        Driver d = (Driver) Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        DriverManager.registerDriver(d);
        Connection conn = DriverManager.getConnection(dbURL, dbUser, dbPasswd);
        PreparedStatement geneStat = conn.prepareStatement("select chr_name,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_stable_id=?");
        geneStat.setString(1, ens);
        ResultSet rs = geneStat.executeQuery();
        String chr = null;
        int geneStart = -1;
        // If several rows match, the last one read sets chr and geneStart; with no match chr stays
        // null and geneStart stays -1.
        while (rs.next()) {
            chr = rs.getString(1);
            geneStart = rs.getInt(2);
        }
        ArrayList toRet = new ArrayList();
        // Uses less-or-equal, so the queried gene itself, sitting at geneStart, is normally the
        // first id returned on the left side.
        String sqlLeft = new StringBuffer().append("select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start <= ").append(geneStart).append(" and chr_name=? order by gene_chrom_start desc limit ").append(nrAround).toString();
        // Strictly greater, so no gene is counted on both sides; geneStart and nrAround are
        // integers appended straight into the SQL text.
        String sqlRight = new StringBuffer().append("select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start >  ").append(geneStart).append(" and chr_name=? order by gene_chrom_start asc limit ").append(nrAround).toString();
        PreparedStatement leftStat = conn.prepareStatement(sqlLeft);
        leftStat.setString(1, chr);
        rs = leftStat.executeQuery();
        while (rs.next()) {
            toRet.add(rs.getString(1));
        }

        PreparedStatement rightStat = conn.prepareStatement(sqlRight);
        rightStat.setString(1, chr);
        rs = rightStat.executeQuery();
        while (rs.next()) {
            toRet.add(rs.getString(1));
        }

        conn.close();
        Iterator it = toRet.iterator();
        while (it.hasNext()) {
            System.out.println(it.next());
        }
        return toRet;
    }
}
