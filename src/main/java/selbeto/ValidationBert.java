/*
 * Trains models on gene sets, ranks candidate genes against them, and exports the results for
 * validation runs. Gene sets are built as BioEntitySet objects, either from id lists or from an
 * Ensembl mart database. Most methods follow one pipeline: deserialize a set or model, add or
 * replace sub-models by class name, and let each sub-model score a test set through scoreEntities.
 * The scored set is then stored with setTestedEntities, and the model is serialized or its values
 * written as tab-separated tables. The leave-one-out methods hold one gene back from training, mix
 * it into a random set, and report where it ranks by p-value and under each sub-model. Paths, set
 * names and loop ranges are fixed in the code, and several methods skip work whose output file
 * already exists, so an interrupted run resumes.
 */
package selbeto;

import selbeto.util.GlobalProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only static methods and no fields, so the methods share no state; each takes its inputs
 * from its arguments or from fixed paths.
 */
public class ValidationBert {

    /**
     * Calls only results2scores; none of the other methods is called from here.
     */
    public static void main(String[] args) throws Exception {

        results2scores();

    }

    /**
     * Reduces each 1000_random_ set with index 0 to 289 to its first 100 entities and writes the
     * result under a 100_random_ name in the same directory. Every input set must hold at least
     * 100 entities, because get(i) is called for i up to 99.
     */
    public static void cutTestSets() throws Exception {

        String testDir = "/home/user1/endeavour/correlation/randomSets/";

        for (int z = 0; z < 290 ; z++) {

            BioEntitySet testSet = BioEntitySet.deserialize(new File(testDir + "1000_random_" + z + ".bin"));
            BioEntitySet newSet = new BioEntitySet();

            for (int i=0 ; i < 100 ; i++) {

                newSet.add(testSet.get(i));

            }
            
            newSet.serialize(new File(testDir + "100_random_" + z + ".bin"));

            System.out.println("File " + testDir + "100_random_" + z + ".bin finished.");

        }

    }


    /**
     * Turns each listed .ens file, with one Ensembl gene id per non-blank line, into a serialized
     * BioEntitySet of the same base name with a .bin suffix. Each id becomes a homo_sapiens
     * entity. Before it is added, the entity gets its other identifiers through addAllIds and a
     * disease probability through addDiseaseProb.
     */
    public static void makeBinarySets() throws Exception {

        String species = "homo_sapiens";
        String idType = "Ensembl";


        String dir = "/home/user1/endeavour/validation/textval/testsets/";
        String[] setNames = {"atherosclerosis_test", "cardiomyopathy_test2", "cardiomyopathy_test3", "coronary_heart_disease_test2", "parkinson_test1", "parkinson_test2"};

        
        for (int i=0 ; i < setNames.length ; i++) {

            System.out.println("Reading " + dir + setNames[i] + ".ens");
            ArrayList baseSet = arrayListFromFile(dir + setNames[i] + ".ens");
            BioEntitySet es = new BioEntitySet();
            Iterator it = baseSet.iterator();
            while (it.hasNext()) {
                String ensid = (String) it.next();
                System.out.println(ensid);
                BioEntity be = new BioEntity (species, "", idType, ensid, null);
                be.addAllIds(idType);
                be.addDiseaseProb();
                if (be != null) {
                    es.add(be);
                }
             }

            es.serialize(new File(dir + setNames[i] + ".bin"));
            System.out.println("Size of " + setNames[i] + " = " + es.size());
        }


    } 

 
    public static void genomeWideSet(String organism) throws Exception {

        // The organism argument is used both as the table-name prefix here and as the species of
        // each entity below. For example, hsapiens selects hsapiens_gene_ensembl__gene__main. The
        // host comes from the ensembl.host system property when that property is set.
        String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_28_1?user=anonymous&password=";
        String dbQuery = "select distinct gene_stable_id from " + organism + "_gene_ensembl__gene__main order by gene_stable_id";

        // Loading the driver class registers it with DriverManager, and getConnection needs that
        // registration to accept a jdbc:mysql URL.
        Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        Connection ensembldb = DriverManager.getConnection(dbURL);
        Statement s = ensembldb.createStatement();
        ResultSet rs = s.executeQuery(dbQuery);
        BioEntitySet bes = new BioEntitySet();
        while (rs.next()) {
            String ensid = rs.getString("gene_stable_id");
            System.out.println(">>>>>>>>>>>>>>>>>>> " + ensid);
            BioEntity be = new BioEntity(organism,"","Ensembl",ensid,null);
            be.addAllIds("Ensembl");
            be.addDiseaseProb();
            if (be != null) {
                bes.add(be);
                }
        }

        // The set is written once, after the result set is exhausted, so an exception part way
        // through writes no file.
        bes.serialize(new File("/home/user1/endeavour/genomeWideSets/" + organism + "_all_28_1.bin"));

    }


    /**
     * Writes one random set of nr homo_sapiens genes for each index z from 233 up to nr_of_iter -
     * 1, so nr_of_iter at or below 233 writes nothing. Each iteration reconnects and reloads the
     * full id list before drawing.
     */
    public static void randomSet(int nr, int nr_of_iter) throws Exception {

        for (int z=233 ; z < nr_of_iter ; z++) {

            String species = "homo_sapiens";
            String idType = "Ensembl";


            String dir = "/home/user1/endeavour/correlation/randomSets/";

            Connection martConn = null;
            String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_28_1?user=anonymous&password=";
            Statement s = null;
            ResultSet rs = null;

            Class.forName("org.gjt.mm.mysql.Driver").newInstance(); 
            martConn = DriverManager.getConnection(dbURL);
            s = martConn.createStatement();
            System.out.println("Querying Ensembl for all Ensembl gene ids");
            rs = s.executeQuery("select distinct gene_stable_id from hsapiens_gene_ensembl__gene__main order by gene_stable_id");
            // Moving to the last row and reading its number sizes the array exactly, and
            // beforeFirst rewinds so the loop reads from the first row. For 20000 distinct ids,
            // rows is 20000 and ensids fills indices 0 to 19999.
            rs.last();
            int rows = rs.getRow();
            rs.beforeFirst();
            String[] ensids = new String[rows];
            int i = 0;
            while (rs.next()) {
                ensids[i] = rs.getString("gene_stable_id");
                i++;
            }

            System.out.println("Got them all in a list: " + ensids.length);
            martConn.close();

            BioEntitySet bes = new BioEntitySet();

            // Ids are drawn with replacement, so the same gene can appear twice. Math.random() is
            // below 1, so randomNumber runs from 0 to ensids.length - 1. With 20000 ids, a draw of
            // 0.99995 gives index 19999.
            for (i = 0 ; i < nr ; i++)  {
                int randomNumber = (int)(Math.random()* ensids.length);
                BioEntity be = new BioEntity(species,"",idType,ensids[randomNumber],null);
                be.addAllIds(idType);
                be.addDiseaseProb();
                if (be != null) {
                    bes.add(be);
                }
            }

            bes.serialize(new File(dir + nr + "_random_" + z + ".bin"));

        }

    }



    
    /**
     * Builds and serializes one model per listed training set. A set whose model file already
     * exists is skipped, so a rerun only fills the gaps.
     */
    public static void makeModels() throws Exception {

        String[] setNames = {"amyotrophic_lateral_sclerosis"};
        String indir = "/home/user1/endeavour/validation/textval/trainsets/";
        String outdir = "/home/user1/endeavour/validation/textval/models/";

        for (int i=0 ; i < setNames.length ; i++) {

            File file = new File (outdir + "model_" + setNames [i] + ".bin");
            if (file.exists()) {
                System.out.println("Skipped " + file.getName());

            } else {
                //load gene set
                BioEntitySet bes = BioEntitySet.deserialize(new File (indir + setNames[i] + ".bin"));
                //create model

                Model m = new Model (bes, "");

                //add subModels
                GeneralSubModel goModel = new GOModel(m);
                m.addSubModel(goModel);

                GeneralSubModel estModel = new SolraRioModel(m);
                m.addSubModel(estModel);
                
                GeneralSubModel iprModel = new IprModel(m);
                m.addSubModel(iprModel);
                
                GeneralSubModel keggModel = new KeggModel(m);
                m.addSubModel(keggModel);

                GeneralSubModel bindModel = new BINDModel2(m);
                m.addSubModel(bindModel);
                
                GeneralSubModel motifModel = new Motif28Model(m);
                m.addSubModel(motifModel);

                GeneralSubModel crmModel = new CisRegModule28Model(m);
                m.addSubModel(crmModel);

                // All six configuration lists are read at this same index, so they must be
                // parallel lists with at least nine entries.
                int index = 8; //GEO atlas

                //set the configuration for the expressionModel
                String driver =		(String) GlobalProperties.getExpDbDrivers().get(index);
                String url = 		(String) GlobalProperties.getExpDbUrls().get(index);
                String user = 		(String) GlobalProperties.getExpDbUsers().get(index);
                String password = 	(String) GlobalProperties.getExpDbPasswords().get(index);
                String idType = 	(String) GlobalProperties.getExpDbIdTypes().get(index);
                String select =		(String) GlobalProperties.getExpDbSelects().get(index);

                //add the subModel
                GeneralSubModel atlasModel = new ExpressionModel2(m,"geo_atlas",driver,url,user,password,idType,select);
                m.addSubModel(atlasModel);

                //write model to file
                m.serialize(file);
                System.out.println("Finished " + file.getName());

            }

        }


    }


    /**
     * Scores one model against the test genes of every other set and stores one scored copy per
     * pair under negative_controls_all. The outer loop runs only for i = 15, which is
     * schizophrenia. The model is loaded once, then gains a BlastModel and has its stored
     * TextModel replaced by a fresh one before any scoring.
     */
    public static void scoreModels() throws Exception {

        String[] setNames = {"amyotrophic_lateral_sclerosis", "arrhythmias", "arrhythmogenic_cardiomyopathy", "atherosclerosis", "cardiomyopathy1", "cardiomyopathy2", "cardiomyopathy3", "charcot-marie-tooth", "coronary_heart_disease1", "coronary_heart_disease2", "crohn_disease", "klippel-trenaunay", "parkinson1", "parkinson2", "rheumatoid_arthritis", "schizophrenia"};
        String inDir = "/home/user1/endeavour/validation/textval/models/";
        String testDir = "/home/user1/endeavour/validation/textval/testsets/";
        String outDir = "/home/user1/endeavour/validation/textval/negative_controls_all/";


        for (int i = 15 ; i < 16; i++) {

            //load model
            Model m = Model.deserialize(new File(inDir + "model_" + setNames[i] + ".bin"));

            //add blastModel
            GeneralSubModel blastModel = new BlastModel(m);
            m.addSubModel(blastModel);

            //remove old textModel
            m.removeSubModel("selbeto.TextModel");

            //add new textModel
            GeneralSubModel textModel = new TextModel(m);
            m.addSubModel(textModel);

            // The same Model object is reused for every j, and setTestedEntities replaces the
            // previous test set just before each serialize, so each file holds only that pair's
            // scored genes. A set paired with itself is skipped, as is any pair whose file already
            // exists.
            for (int j = 0; j < setNames.length ; j++) {

                File file = new File (outDir + "model_" + setNames[i] + "_scored_with_" + setNames[j] + ".bin");

                if ((!setNames[i].equals(setNames[j])) && (!file.exists())) {

                    //load test genes
                    BioEntitySet testSet = BioEntitySet.deserialize(new File(testDir + setNames[j] + "_test.bin"));

                    //score the test set with all the subModels and save the scoring to file
                    Iterator it = m.getSubModels().keySet().iterator();
                    while (it.hasNext()) {
                        String smName = (String) it.next();
                        System.out.println("Scoring with " + smName);
                        SubModel sm = m.getSubModel(smName);
                        sm.scoreEntities(testSet);
                    }

                    m.setTestedEntities(testSet);
                    m.serialize(file);
                    System.out.println("Finished model_" + setNames[i] + "_scored_with_" + setNames[j] + ".bin");

                }

            }

        }

    }
    

    
    /**
     * Reopens each stored scored model, with j running from 0 to 9 and i over the 29 sets. A new
     * Motif28Model replaces the old one and rescores the stored test set, and each file is
     * overwritten in place.
     */
    public static void scoreModelsCorrelation() throws Exception {

        String[] setNames = {"alzheimer", "amyotrophic_lateral_sclerosis", "anemia", "breast_cancer", "cardiomyopathy", "cataract", "charcot-marie-tooth_disease", "colorectal_cancer", "deafness", "diabetes", "dystonia", "ehlers-danlos", "epilepsy", "hemolytic_anemia", "ichthyosis", "leukemia", "lymphoma", "mental_retardation", "muscular_dystrophy", "myopathy", "neuropathy", "obesity", "parkinson", "retinitis_pigmentosa", "spastic_paraplegia", "spinocerebellar_ataxia", "usher_syndrome", "xeroderma_pigmentosum", "zellweger_syndrome"};
        String inDir = "/home/user1/endeavour/correlation/scored/";

        System.out.println(">>>>STARTING CORRELATION ANALYSIS<<<<");

        for (int j = 0 ; j < 10; j++) {
            for (int i=0 ; i < setNames.length; i++) {

                File file = new File ( inDir + "model_" + setNames[i] + "_scored_" + j + ".bin");

                System.out.print(j + "\t" + i + "\t");

                // z only labels the pair in the log: set 3 at run 2 prints 3*10 + 2 = 32.
                int z = i*10 + j;
                System.out.println(z);

                //load model
                Model m = Model.deserialize(file);

                //extract testedInstances
                BioEntitySet testSet = m.getTestedEntities();

                //remove subModel and rescore testSet
                m.removeSubModel("selbeto.Motif28Model");
                GeneralSubModel motifModel = new Motif28Model(m);
                m.addSubModel(motifModel);

                // Scores and rankings under the motif name are cleared before the new model scores
                // the set. The p-values are cleared after that scoring, and the set is then
                // re-sorted by p-value.
                testSet.resetScoresFor("selbeto.Motif28Model");
                testSet.resetRankingsFor("selbeto.Motif28Model");
                motifModel.scoreEntities(testSet);
                testSet.resetPvals();
                testSet.sortPval();

                m.setTestedEntities(testSet);
                m.serialize(file);

                System.out.println("File " + file.getName() + " finished.");

            }

        }

    }

    
    
    /**
     * Leave-one-out validation over 29 disease sets: each gene is held out in turn, a model is
     * trained on the others, and the held-out gene is ranked inside the random set read from dir +
     * nrRandom + "_random.bin". One tab-separated row per gene goes to
     * validation_<set>_<nrRandom>random.txt. A set whose results file exists is skipped, and
     * per-gene models cached in dir are reused when present.
     */
    public static void validate(int nrRandom, String dir) throws Exception {

        String species = "homo_sapiens";
        String idType = "Ensembl";

        String[] setNames = {"alzheimer", "amyotrophic_lateral_sclerosis", "anemia", "breast_cancer", "cardiomyopathy", "cataract", "charcot-marie-tooth_disease", "colorectal_cancer", "deafness", "diabetes", "dystonia", "ehlers-danlos", "epilepsy", "hemolytic_anemia", "ichthyosis", "leukemia", "lymphoma", "mental_retardation", "muscular_dystrophy", "myopathy", "neuropathy", "obesity", "parkinson", "retinitis_pigmentosa", "spastic_paraplegia", "spinocerebellar_ataxia", "usher_syndrome", "xeroderma_pigmentosum", "zellweger_syndrome"};

		BioEntitySet es = null;
		BioEntitySet leftOutSet = null;
		BioEntity leftOut = null;

		for (int k = 0 ; k < setNames.length; k++) {

			File f = new File(dir + "validation_" + setNames[k] + "_" + nrRandom + "random.txt");

			if (!f.exists()) {

				System.out.println(f.getAbsolutePath() + " does not exist");

				StringBuffer outputBuf = new StringBuffer();
				outputBuf.append("Run\tEnsembl\tPval\tEval\tRank\tGO\tEST\tIpr\tBlast\tKegg\tBIND\tText\tMotif\tCRM\tAtlas\trGO\trEST\trIpr\trBlast\trKegg\trBIND\trText\trMotif\trCRM\trAtlas\n");

				Model m = null;
				BioEntitySet testSet;

				System.out.print("Reading " + dir + setNames[k] + ".bin ...");

				es = BioEntitySet.deserialize(new File (dir + setNames[k] + ".bin"));

				System.out.println(" found " + es.size() + " genes");

				// For a set of n genes, run i trains on the n - 1 genes other than index i, so a
				// one-gene set trains on an empty working set.
				for (int i = 0 ; i < es.size() ; i++) {

					//make workingset (all genes but one)
					BioEntitySet workingSet = new BioEntitySet();
					for (int j = 0; j < es.size(); j++) {
						if (j != i) { workingSet.add(es.get(j)); }
						else {
							leftOut = es.get(j);
						}
					}

					System.out.println("Leaving out gene " + leftOut.getId("Ensembl"));

					// The cache file name embeds the held-out gene's hugo and Ensembl ids, as in
					// model_alzheimer_100_random_<hugo>_<ensembl>.bin for nrRandom 100.
					f = new File(dir + "model_" + setNames[k] + "_" + nrRandom + "_random_" + leftOut.getId("hugo") + "_" + leftOut.getId("Ensembl") + ".bin");

					if (!f.exists()) {

						System.out.println(f.getAbsolutePath() + " does not exist");

						//make model
						m = new Model (workingSet, "");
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

						// Index 0 selects the first entry of each parallel
						// expression-configuration list. The idType assignment below also replaces
						// the local "Ensembl" value for the rest of this call.
						int index = 0;

						//set the configuration for the expressionModel
						String driver =	(String) GlobalProperties.getExpDbDrivers().get(index);
						String url = 		(String) GlobalProperties.getExpDbUrls().get(index);
						String user = 		(String) GlobalProperties.getExpDbUsers().get(index);
						String password = 	(String) GlobalProperties.getExpDbPasswords().get(index);
						idType = 	(String) GlobalProperties.getExpDbIdTypes().get(index);
						String select =		(String) GlobalProperties.getExpDbSelects().get(index);

						System.out.println(
								"expression: " + select + "|" +
								driver + "|" +
								url + "|" +
								user + "|" +
								password + "|" +
								idType );
						//add the subModel
						GeneralSubModel atlasModel = new ExpressionModel(m,"atlas",driver,url,user,password,idType,select);
						m.addSubModel(atlasModel);

						//score predictions
						testSet = BioEntitySet.deserialize(new File(dir + nrRandom + "_random.bin"));  
						System.out.println("Random set contains " + testSet.size() + " genes");
						// replace the first random gene by the left-out gene
						testSet.remove(0);
						testSet.add(leftOut);
						System.out.println("Random set contains " + testSet.size() + " genes");

						Iterator it = m.getSubModels().keySet().iterator();
						while (it.hasNext()) {
							String smName = (String) it.next();
							SubModel sm = m.getSubModel(smName);
							// Some sub-models need extra identifiers on the test genes before they
							// score: entrezgene for the text and KEGG models, go for GO, and
							// interpro for InterPro. The other sub-models score the set as it
							// stands.
							if (smName.equals("selbeto.TextModel") || smName.equals("selbeto.KeggModel")) {
								testSet.addIdentifier("entrezgene");
							} else if (smName.equals("selbeto.GOModel")) {
								testSet.addIdentifier("go");
							} else if (smName.equals("selbeto.IprModel")) {
								testSet.addIdentifier("interpro");
							}
							sm.scoreEntities(testSet);
						}

						//save model
						m.setTestedEntities(testSet);
						m.serialize(new File(dir + "model_" + setNames[k] + "_" + nrRandom + "_random_" + leftOut.getId("hugo") + "_" + leftOut.getId("Ensembl") + ".bin"));

					} else { 

						System.out.println(f.getAbsolutePath() + " already exists -> reading from file");

						m = Model.deserialize(new File(dir + "model_" + setNames[k] + "_" + nrRandom + "_random_" + leftOut.getId("hugo") + "_" + leftOut.getId("Ensembl") + ".bin"));
						testSet = m.getTestedEntities();
						// The held-out entity is swapped for the copy inside the stored test set,
						// so its p-value and rankings come from that set. The lookup uses idType,
						// which is still "Ensembl" unless an earlier iteration of this call built
						// a model and reassigned it from the expression settings.
						leftOut = testSet.getById(leftOut.getId(idType),idType);
	
					}

					//sort and count
					testSet.sortPval();
					int rank = 1;
					Iterator it = testSet.iterator();
					while (it.hasNext()) {
						BioEntity be = (BioEntity) it.next();
						if (be.getId("Ensembl").equals(leftOut.getId("Ensembl"))) {
							outputBuf.append (i + "\t" + leftOut.getId("Ensembl") + "\t" + leftOut.getPval(testSet) + "\t" + leftOut.getPvalBonfer(testSet) + "\t" + rank + "\t");
							System.out.println("Run " + i + "\t" + leftOut.getId("Ensembl") + "\t" + rank + "\n");
							break;
						}
						rank++;
					}

					// Raw per-sub-model rankings follow, in the iteration order of
					// getSubModels().keySet() rather than by header name. The set is sorted by
					// each sub-model before its ranking is read. Ensembl ids are trimmed on both
					// sides here, unlike in the p-value loop above.
					Iterator it2 = m.getSubModels().keySet().iterator();
					while (it2.hasNext()) {
						String sm = (String) it2.next();
						testSet.sort(sm);
						Iterator it1 = testSet.iterator();
						while (it1.hasNext()) {
							BioEntity be = (BioEntity) it1.next();
							if (be.getId("Ensembl").trim().equals(leftOut.getId("Ensembl").trim())) {
								outputBuf.append(be.getRanking(sm) + "\t");
								break;
							}
						}
					}

					Iterator it21 = m.getSubModels().keySet().iterator();
					while (it21.hasNext()) {
						String sm = (String) it21.next();
						testSet.sort(sm);
						Iterator it1 = testSet.iterator();
						while (it1.hasNext()) {
							BioEntity be = (BioEntity) it1.next();
							if (be.getId("Ensembl").trim().equals(leftOut.getId("Ensembl").trim())) {
								// Each ranking is divided by the number of genes that sub-model
								// scored, so ranking 5 out of 100 scored gives 0.05. A ranking of
								// -1 is written unchanged as -1.0.
								double rankRatio;
								if (be.getRanking(sm) != -1) {
									rankRatio = ((double) be.getRanking(sm))/(double) testSet.getNrScored(sm);
								} else {
									rankRatio = be.getRanking(sm);
								}
								outputBuf.append(rankRatio + "\t");
								break;
							}
						}
					}

					outputBuf.append("\n");

				}

				//save results to file
		       	stringToFile(outputBuf.toString(), dir + "validation_" + setNames[k] + "_" + nrRandom + "random.txt");
				
		    }

		} // for

    }

    
    
    /**
     * Prints whether one fixed model file exists.
     */
    public static void test() throws Exception {
    	
    	File f = new File ("/home/user2/Projects/SelbeTo/validation/sets/model_alzheimer_100_random_A2M_ENSG00000012433.sdfgbin");
    	System.out.println(f.exists());
    	
    }
    
           
    /**
     * Reads a stored model and test set for each held-out liver gene from dir. For each gene it
     * writes one row: its ranking under each sub-model, then 1 if its Bonferroni p-value is below
     * 0.05 and 0 otherwise. The sub-model names are printed to the console once, for the first
     * gene; the results file gets no header row.
     */
    public static void validate2() throws Exception {

        String species = "homo_sapiens";
        String idType = "Ensembl";

		BioEntitySet es;
		BioEntity leftOut = null;

		String dir = "d:\\user2\\projects\\biovec\\validation\\targetvalidation\\";
		
		Model m;
		BioEntitySet testSet;

		StringBuffer outputBuf = new StringBuffer();
        es = BioEntitySet.deserialize(new File (dir + "livergenes.bin"));

        System.out.println("Size of base set = " + es.size());

		boolean first = true;
		
        for (int i = 0 ; i < es.size() ; i++) {
            
            //make workingset (all genes but one)
            BioEntitySet workingSet = new BioEntitySet();
            for (int j = 0; j < es.size(); j++) {
            	if (j != i) { workingSet.add(es.get(j)); }
            	else {
            		leftOut = es.get(j);
            	}
            }

           	System.out.println("Leaving out gene '" + leftOut.getId("Ensembl") + "'");

           	//read model
           	m = Model.deserialize(new File(dir + "model_" + leftOut.getId("Ensembl") + ".bin"));

           	testSet = BioEntitySet.deserialize(new File(dir + "testset_" + leftOut.getId("Ensembl") + ".bin"));
    		
    		if (first) { 
                Iterator it2 = m.getSubModels().keySet().iterator();
                while (it2.hasNext()) {
                    String sm = (String) it2.next();
                    System.out.print(sm + "\t");
                }
    			System.out.println("");
    		}
    		
    		// pval starts at 1.0, so a gene found in no pass is written as 0. Otherwise pval holds
    		// the value read in the last pass that found the gene. The test is strict, so 0.01
    		// appends 1 and 0.05 appends 0.
    		double pval = 1.0;
            Iterator it2 = m.getSubModels().keySet().iterator();
            while (it2.hasNext()) {
                String sm = (String) it2.next();
                testSet.sort(sm);
                Iterator it = testSet.iterator();
                while (it.hasNext()) {
                    BioEntity be = (BioEntity) it.next();
                    if (be.getId("Ensembl").trim().equals(leftOut.getId("Ensembl").trim())) {
                        outputBuf.append(be.getRanking(sm) + "\t");
                        pval = be.getPvalBonfer(testSet);
                        break;
                    }
                }
            }
            			
            if (pval < 0.05) {
            	outputBuf.append("1");
            } else {
            	outputBuf.append("0");
            }
            pval = 1.0;
            outputBuf.append("\n");
            first = false;
       }

       stringToFile(outputBuf.toString(), dir + "validation_liver3.txt"); 
        
    }

    /**
     * Updates stored leave-one-out results in place for each motorneuron gene. The DIP and phylo
     * sub-models are rebuilt on the stored model and the model is written back. Every sub-model
     * then rescores the stored test set, which is written back over its own file.
     */
    public static void validate3() throws Exception {

        String species = "homo_sapiens";
        String idType = "Ensembl";

		BioEntitySet es;
		BioEntity leftOut = null;

		String dir = "d:\\user2\\projects\\biovec\\validation\\";
		
		Model m;
		BioEntitySet testSet;

		StringBuffer outputBuf = new StringBuffer();
        es = BioEntitySet.deserialize(new File (dir + "motorneuron.bin"));

        System.out.println("Size of base set = " + es.size());

        for (int i = 0 ; i < es.size() ; i++) {
            
            //make workingset (all genes but one)
            BioEntitySet workingSet = new BioEntitySet();
            for (int j = 0; j < es.size(); j++) {
            	if (j != i) { workingSet.add(es.get(j)); }
            	else {
            		leftOut = es.get(j);
            	}
            }

           	System.out.println("Leaving out gene " + leftOut.getId("Ensembl"));

           	//read model 
           	m = Model.deserialize(new File(dir + "model_" + leftOut.getId("Ensembl") + ".bin"));

           	//read testset
           	testSet = BioEntitySet.deserialize(new File(dir + "testset_" + leftOut.getId("Ensembl") + ".bin"));
           	
           	//remove and replace everything you want
           	m.removeSubModel("selbeto.DIPModel");
           	m.addSubModel(new DIPModel(m));
           	
           	m.removeSubModel("selbeto.PhyloModel");
           	m.addSubModel(new PhyloModel(m));
           	
           	//set model back
           	m.serialize(new File(dir + "model_" + leftOut.getId("Ensembl") + ".bin"));

           	//re-score test set
            Iterator it = m.getSubModels().keySet().iterator();
            while (it.hasNext()) {
                String smName = (String) it.next();
                SubModel sm = m.getSubModel(smName);
                sm.scoreEntities(testSet);
            }

            //set test genes back
            testSet.serialize(new File(dir + "testset_" + leftOut.getId("Ensembl") + ".bin"));
            

        }

    }


    /**
     * Writes the string to path in the platform default encoding, replacing any existing content,
     * and returns the File. No line separator is added.
     */
    public static  File stringToFile(String string, String path) throws Exception {

        File file =  new File(path);
        PrintWriter print =  new PrintWriter(new FileOutputStream(file));
        print.write(string);
        print.close();
        return file;

    }

    /**
     * Collects the second field of each trimmed line, after echoing that line to standard output
     * with its fields joined by tabs.
     */
    public static ArrayList arrayListFromMultiColumnFile(String path) {

        ArrayList list = new ArrayList();
            String line;

        try {
            
            BufferedReader in = new BufferedReader(new FileReader(path));

            for (line = in.readLine(); line != null; line = in.readLine()) {
            	
            	line = line.trim();
            	// The split is on a single whitespace character, so "a  b" gives ["a", "", "b"].
            	// Each line needs at least two fields. A shorter line throws, the error is
            	// printed, and the lines read so far are returned.
            	String[] fields = line.split("\\s"); 
            	System.out.println(String.join("\t", fields));
            	// A blank line trims to "" and splits to a single empty field, so it also ends
            	// reading. An empty second field, as from a double space, is skipped.
            	if (!fields[1].equalsIgnoreCase("")) { list.add(fields[1]); }
            }

            in.close();

        } catch (Exception e) {
            System.err.println("File input error");
        }

        return list;

    }
    
    /**
     * Returns the trimmed, non-blank lines in file order. On a read failure it prints a stack
     * trace and returns the lines read so far, which is an empty list when the file cannot be
     * opened.
     */
    public static ArrayList arrayListFromFile(String path) {

        ArrayList list = new ArrayList();
            String line;

        try {
            
            BufferedReader in = new BufferedReader(new FileReader(path));

            for (line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (!line.equalsIgnoreCase("")) { list.add(line); }
            }

            in.close();

        } catch (Exception e) {
            System.err.println("File input error");
            e.printStackTrace();
        }

        return list;

    }
    
    /**
     * Returns Ensembl ids of genes near the given gene on its chromosome. First come up to
     * nrAround genes starting at or before it, nearest first and including the gene itself. Then
     * come up to nrAround genes starting after it, nearest first. When one side runs short, the
     * other side is allowed more.
     */
    public static ArrayList getGenesAround(String ens, int nrAround) throws Exception {

		String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_28_1";
		String dbUser = "anonymous";
		String dbPasswd = "";
		
		Driver d = (Driver)Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		DriverManager.registerDriver (d);
		Connection conn = DriverManager.getConnection (dbURL, dbUser, dbPasswd);
		Statement stat = conn.createStatement();

		ResultSet rs;
		PreparedStatement geneQuery = conn.prepareStatement("select chr_name,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_stable_id=?");
		geneQuery.setString(1, ens);
		rs = geneQuery.executeQuery();

		String chr = null;
		int geneStart = -1;

		// If the id matches several rows, the last one wins. If it matches none, chr stays null
		// and geneStart stays -1, and both go into the queries below as they stand.
		while (rs.next()) {
			chr = rs.getString(1);
			geneStart = rs.getInt(2);
		}

		ArrayList toRet = new ArrayList();


		int total = 2*nrAround;
		int nrAround1 = nrAround;
		int nrAround2 = nrAround;

		String sqlLeft  = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start <= " + geneStart + " and chr_name='" + chr + "' order by gene_chrom_start desc limit ";
		String sqlRight = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start >  " + geneStart + " and chr_name='" + chr + "' order by gene_chrom_start asc limit ";
		// These two queries only count rows: last() moves to the final row, and getRow() returns
		// its 1-based number, or 0 for an empty result.
		ResultSet rs1 = stat.executeQuery(sqlLeft +  nrAround);
		rs1.last();
		int rows1 = rs1.getRow();
		ResultSet rs2 = stat.executeQuery(sqlRight + nrAround);
		rs2.last();
		int rows2 = rs2.getRow();


		// If the left side returns fewer than nrAround rows, the right limit becomes total -
		// rows1; only if the left is full and the right is short is the left limit widened. With
		// nrAround 5 and 3 genes on the left, the right query takes up to 7, giving 10 in all when
		// enough genes lie to the right. Only one side is widened, so when both sides are short
		// the list holds fewer than 2 * nrAround.
		if (rows1 < nrAround) {
			nrAround2 = total - rows1;
		} else if (rows2 < nrAround) {
			nrAround1 = total - rows2;
		}

		rs = stat.executeQuery(sqlLeft  + nrAround1);

		while (rs.next()) {
			toRet.add(rs.getString(1));
		}

		rs = stat.executeQuery(sqlRight + nrAround2);

		while (rs.next()) {
			toRet.add(rs.getString(1));
		}

		Iterator it = toRet.iterator();
		while (it.hasNext()) {
			System.out.println(it.next());
		}

		conn.close();

		return toRet;

    }
 
    /**
     * Leave-one-out over the liver genes. For each gene, a model with seven sub-models is trained
     * on the others and saved. The gene is then added to the random set from 199random3.bin, which
     * is scored and saved, and its p-value rank is recorded. The saved model_ and testset_ files
     * in this directory are the ones validate2 reads back.
     */
    public static void validateLiver() throws Exception {

        String species = "homo_sapiens";
        String idType = "Ensembl";

		BioEntitySet es;
		BioEntity leftOut = null;

		String dir = "d:\\user2\\projects\\biovec\\validation\\targetvalidation\\";

        es = BioEntitySet.deserialize(new File (dir + "livergenes.bin"));

        System.out.println("Size of base set = " + es.size());

       	StringBuffer outputBuf = new StringBuffer();

        for (int i = 0 ; i < es.size() ; i++) {
            
            //make workingset (all genes but one)
            BioEntitySet workingSet = new BioEntitySet();
            for (int j = 0; j < es.size(); j++) {
            	if (j != i) { workingSet.add(es.get(j)); }
            	else {
            		leftOut = es.get(j);
            	}
            }

           	System.out.println("Leaving out gene " + leftOut.getId("Ensembl"));

            //make model
            Model m = new Model (workingSet, "");
            GeneralSubModel goModel = new GOModel(m);
            m.addSubModel(goModel);
            GeneralSubModel estModel = new SolraRioModel(m);
            m.addSubModel(estModel);
            GeneralSubModel iprModel = new IprModel(m);
            m.addSubModel(iprModel);
            GeneralSubModel keggModel = new KeggModel(m);
            m.addSubModel(keggModel);
            GeneralSubModel dipModel = new DIPModel(m);
            m.addSubModel(dipModel);
            GeneralSubModel textModel = new TextModel(m);
            m.addSubModel(textModel);
            
			int index = 0;

			//set the configuration for the expressionModel
			String driver =	(String) GlobalProperties.getExpDbDrivers().get(index);
			String url = 		(String) GlobalProperties.getExpDbUrls().get(index);
			String user = 		(String) GlobalProperties.getExpDbUsers().get(index);
			String password = 	(String) GlobalProperties.getExpDbPasswords().get(index);
			idType = 	(String) GlobalProperties.getExpDbIdTypes().get(index);
			String select =		(String) GlobalProperties.getExpDbSelects().get(index);

			System.out.println(
					"expression: " + select + "|" +
					driver + "|" +
					url + "|" +
					user + "|" +
					password + "|" +
					idType );
			//add the subModel
			GeneralSubModel atlasModel = new ExpressionModel(m,"atlas",driver,url,user,password,idType,select);
			m.addSubModel(atlasModel);

           //save model
           m.serialize(new File(dir + "model_" + leftOut.getId("Ensembl") + ".bin"));

            BioEntitySet testSet = BioEntitySet.deserialize(new File(dir + "199random3.bin"));  
            // The held-out gene is appended rather than swapped in as in validate, so a file of
            // 199 genes gives 200 candidates.
            testSet.add(leftOut);

           System.out.println(testSet.size());
           
           //score predictions
            Iterator it = m.getSubModels().keySet().iterator();
            while (it.hasNext()) {
                String smName = (String) it.next();
                SubModel sm = m.getSubModel(smName);
                // As in validate, extra identifiers are added before the sub-model that needs them
                // scores; here est is also added for SolraRioModel.
                if (smName.equals("selbeto.TextModel") || smName.equals("selbeto.KeggModel")) {
                    testSet.addIdentifier("entrezgene");
                } else if (smName.equals("selbeto.GOModel")) {
                    testSet.addIdentifier("go");
                } else if (smName.equals("selbeto.ESTModel")) {
                    testSet.addIdentifier("unigene");
                } else if (smName.equals("selbeto.IprModel")) {
                    testSet.addIdentifier("interpro");
                } else if (smName.equals("selbeto.SolraRioModel")) {
                  testSet.addIdentifier("est");
                }
                sm.scoreEntities(testSet);
            }

            //save test set
            testSet.serialize(new File(dir + "testset_" + leftOut.getId("Ensembl") + ".bin"));

            //sort and count
            testSet.sortPval();
            // The loop does not stop at the first match, so every entity whose Ensembl id equals
            // the held-out one writes a row with its own 1-based position.
            int rank = 1;
            Iterator it1 = testSet.iterator();
            while (it1.hasNext()) {
                BioEntity be = (BioEntity) it1.next();
                if (be.getId("Ensembl").equals(leftOut.getId("Ensembl"))) {
                    outputBuf.append("Run " + i + "\t" + leftOut.getId("Ensembl") + "\t" + rank + "\n");
                    System.out.println("Run " + i + "\t" + leftOut.getId("Ensembl") + "\t" + rank + "\n");
                }
                rank++;
            }

        }

   		//save results to file
   		stringToFile(outputBuf.toString(), dir + "validation_liver_3.txt");

    }
    
	/**
	 * For each of the 29 sets and each run from 0 to 9, writes a tab-separated table of every
	 * tested gene in p-value order. Each row holds the gene's name and Ensembl id, a DiseaseProb
	 * column that always holds NaN, and its position. Then comes one column per sub-model: its
	 * ranking divided by the number of genes it scored, or -1.0 when it has no ranking. Output
	 * goes beside the input as model_<set>_ratios_<run>.txt.
	 */
	private static void results2ranks() throws Exception {

		String[] setNames = {"alzheimer", "amyotrophic_lateral_sclerosis", "anemia", "breast_cancer", "cardiomyopathy", "cataract", "charcot-marie-tooth_disease", "colorectal_cancer", "deafness", "diabetes", "dystonia", "ehlers-danlos", "epilepsy", "hemolytic_anemia", "ichthyosis", "leukemia", "lymphoma", "mental_retardation", "muscular_dystrophy", "myopathy", "neuropathy", "obesity", "parkinson", "retinitis_pigmentosa", "spastic_paraplegia", "spinocerebellar_ataxia", "usher_syndrome", "xeroderma_pigmentosum", "zellweger_syndrome"};
		String indir = "/home/user1/endeavour/correlation/scored/";
		String outdir = "/home/user1/endeavour/correlation/scored/";

		// Sub-models are looked up by name. An expression sub-model's name carries its source
		// suffix, as in "selbeto.ExpressionModel2_geo_atlas".
		String []subModels = { "selbeto.GOModel", "selbeto.SolraRioModel", "selbeto.IprModel", "selbeto.KeggModel", "selbeto.BINDModel2", "selbeto.TextModel", "selbeto.Motif28Model", "selbeto.CisRegModule28Model", "selbeto.ExpressionModel2_geo_atlas", "selbeto.BlastModel" };

		for (int k = 0; k < setNames.length; k++) {
			for (int l = 0; l < 10; l++) {

				String inFile = indir + "model_" + setNames[k] + "_scored_" + l + ".bin";
				String  outFile = outdir + "model_" + setNames[k] + "_ratios_" + l + ".txt";

				System.out.println("Writing ranks from " + inFile);

				Model model = Model.deserialize(new File(inFile));
				BioEntitySet testSet = model.getTestedEntities();
				testSet.resetPvals();
				testSet.sortPval();
				PrintWriter out = new PrintWriter(new FileOutputStream(outFile));
				out.print("HUGO\tEnsembl\tDiseaseProb\tRank\t");
				for (int i=0 ; i < subModels.length ; i++) { out.print(subModels[i] + "\t"); }
				out.println();

				// i is the 1-based position in p-value order, so the first row written gets 1.
				int i = 1;
				Iterator  it1 = testSet.iterator();
				while (it1.hasNext()) {
					BioEntity be =(BioEntity) it1.next();
					double dp = Double.NaN;
					out.print(be.getName() + "\t" + be.getId("Ensembl") + "\t" + dp  + "\t" + 	i++ + "\t");
					for (int j=0; j < subModels.length; j++) {
						double rank = -1;
						if (be.getRanking(subModels[j]) != -1) {
							// Ranking 3 among 150 genes scored by that sub-model gives 0.02.
							rank = ((double) be.getRanking(subModels[j]))/(double) testSet.getNrScored(subModels[j]);
						}
						out.print(rank + "\t");
					}
					out.println();
				}
				out.close();			
			} 
		} 
	}
    
	/**
	 * Walks the stored sets in the same way and with the same header as results2ranks, writing
	 * model_<set>_scores_<run>.txt beside the input and overwriting any existing file. Here the
	 * column headed Rank receives each gene's p-value, and each sub-model column receives its raw
	 * score from getScore.
	 */
	private static void results2scores() throws Exception {

   		String[] setNames = {"alzheimer", "amyotrophic_lateral_sclerosis", "anemia", "breast_cancer", "cardiomyopathy", "cataract", "charcot-marie-tooth_disease", "colorectal_cancer", "deafness", "diabetes", "dystonia", "ehlers-danlos", "epilepsy", "hemolytic_anemia", "ichthyosis", "leukemia", "lymphoma", "mental_retardation", "muscular_dystrophy", "myopathy", "neuropathy", "obesity", "parkinson", "retinitis_pigmentosa", "spastic_paraplegia", "spinocerebellar_ataxia", "usher_syndrome", "xeroderma_pigmentosum", "zellweger_syndrome"};
   		String indir = "/home/user1/endeavour/correlation/scored/";
		String outdir = "/home/user1/endeavour/correlation/scored/";

   		String []subModels = { "selbeto.GOModel", "selbeto.SolraRioModel", "selbeto.IprModel", "selbeto.KeggModel", "selbeto.BINDModel2", "selbeto.TextModel", "selbeto.Motif28Model", "selbeto.CisRegModule28Model", "selbeto.ExpressionModel2_geo_atlas", "selbeto.BlastModel" };

   		// for each file
   		
   		for (int k = 0; k < setNames.length; k++) {
   			for (int l = 0; l < 10; l++) {
				
   				String inFile = indir + "model_" + setNames[k] + "_scored_" + l + ".bin";
   				String  outFile = outdir + "model_" + setNames[k] + "_scores_" + l + ".txt";
				
   				System.out.println("Writing scores from " + inFile);

   				Model model = Model.deserialize(new File(inFile));
   				BioEntitySet testSet = model.getTestedEntities();
   				testSet.resetPvals();
   				testSet.sortPval();
   				PrintWriter out = new PrintWriter(new FileOutputStream(outFile));
   				out.print("HUGO\tEnsembl\tDiseaseProb\tRank\t");
		   		for (int i=0 ; i < subModels.length ; i++) { out.print(subModels[i] + "\t"); }
		   		out.println();

		   		Iterator  it1 = testSet.iterator();
				while (it1.hasNext()) {
		   			BioEntity be =(BioEntity) it1.next();
		   			double dp = Double.NaN;
		   			out.print(be.getName() + "\t" + be.getId("Ensembl") + "\t" + dp  + "\t" + 	be.getPval(testSet) + "\t");
		   			for (int j=0; j < subModels.length; j++) { out.print(be.getScore(subModels[j]) + "\t"); }
		   			out.println();
		   		}
		   		out.close();			
		   	
		   	
   			} 
   		} 
		
	}


    /**
     * For each scored model in models_scored whose file name contains nrd, writes one
     * tab-separated row per tested gene to the results directory, with IsLeftOut set to 1 for the
     * held-out gene. The filter matches by substring, so "100" also selects names containing
     * "1000". The directory must exist, because listFiles returns null otherwise.
     */
    public static void allTestGenesToRanks(String nrd) throws Exception {
	
		final String nrRandom = nrd;
		
		String outPath = "/home/user1/endeavour/validation/results/";

   		File dir = new File("/home/user1/endeavour/validation/models_scored/");

   		File[] files = dir.listFiles(new FilenameFilter() {
   		    public boolean accept(File dir, String n) {
   		        String f = new File(n).getName();
   		        return f.indexOf(nrRandom) != -1;
   		    }
   		});

    	for (int i= 0; i<files.length; i++) {

    		File inFile = files[i];
    		String inFileName = inFile.getName();
    		
    		// the Ensembl id of the left-out gene is the 15 characters before ".bin"
    		int dotix = inFileName.indexOf(".bin");
    		String ensid = inFileName.substring(dotix-15,dotix);

    		System.out.println("Parsing scored model with left-out: " + ensid);
    			
    		Model m = Model.deserialize(inFile);
			BioEntitySet testSet = m.getTestedEntities();
			BioEntity leftOut = testSet.getById(ensid, "Ensembl");
			BioEntity be = null;
			
			StringBuffer outputBuf = new StringBuffer();
			outputBuf.append("IsLeftOut\tEnsembl\tPval\tEval\tRank\tAvgRank\tDProb\tGO\tEST\tIpr\tBlast\tKegg\tBIND\tText\tMotif\tCRM\tGeoAtlas\trGO\trEST\trIpr\trBlast\trKegg\trBIND\trText\trMotif\trCRM\trAtlas\tnGO\tnEST\tnIpr\tnBlast\tnKegg\tnBIND\tnText\tnMotif\tnCRM\tnAtlas\n");

			// write stats for every tested gene; composeResultsLineFor sorts testSet, so a copy
			// is walked
			Iterator it = ((Vector) testSet.getBioEnts().clone()).iterator();
			while (it.hasNext()) {

				be = (BioEntity) it.next();

				int isleftout = 0;

				// mark the left-out gene
				if (be.equals(leftOut)) { isleftout = 1; }

				outputBuf.append(composeResultsLineFor(isleftout, m, be, testSet));

			}

			outputBuf.append("\n");
						
			// replaceAll swaps every occurrence, so model_x_100_random_G_E.bin becomes
			// results_x_100_random_G_E.txt. Any "model" or "bin" inside a set or gene name is
			// replaced too.
			String outFileName = inFileName.replaceAll("model", "results");
			outFileName = outFileName.replaceAll("bin", "txt");
			
	        stringToFile(outputBuf.toString(), outPath + outFileName);
	       
    	}
    	
		
	}

    
	/**
	 * Builds one row for be: the flag, Ensembl id, p-value, Bonferroni value, 1-based p-value
	 * rank, average rank and disease probability. Three groups with one column per sub-model
	 * follow, in key order: raw ranking, ranking divided by the count scored, and the count
	 * scored. With ten sub-models a row has 7 + 30 = 37 tab-terminated fields. testSet is left
	 * sorted by the last sub-model.
	 */
	public static StringBuffer composeResultsLineFor(int isleftout, Model m, BioEntity be, BioEntitySet testSet) {

		StringBuffer buf = new StringBuffer();
		
		double diseaseProb = be.getDiseaseProb();

		testSet.sortPval();
		// indexOf returns a 0-based position or -1, so the rank is 1 for the first gene after
		// sorting and 0 when be is absent.
		int rank = testSet.indexOf(be)+1;
		buf.append(isleftout + "\t" + be.getId("Ensembl") + "\t" + be.getPval(testSet) + "\t" + be.getPvalBonfer(testSet) + "\t"	+ rank + "\t" + be.getAvgRank() + "\t" + diseaseProb + "\t");

		// real ranks
		Iterator it = m.getSubModels().keySet().iterator();
		while (it.hasNext()) {
			String sm = (String) it.next();
			// The set is sorted by each sub-model before its ranking is read, in the same
			// sort-then-read order the validate loops use.
			testSet.sort(sm);
			buf.append(be.getRanking(sm) + "\t");
		}

		// normalized ranks
		Iterator it1 = m.getSubModels().keySet().iterator();
		while (it1.hasNext()) {
			String sm = (String) it1.next();
			testSet.sort(sm);
			double rankRatio = -1;
		    if (be.getRanking(sm) != -1) {
		    	// Ranking 10 out of 200 scored gives 0.05, and a ranking of -1 stays -1.0.
		    	rankRatio = ((double) be.getRanking(sm))/(double) testSet.getNrScored(sm);
		    } else {
		    	rankRatio = be.getRanking(sm);
		    }
			buf.append(rankRatio + "\t");
		}

		//nr scored
		Iterator it2 = m.getSubModels().keySet().iterator();
		while (it2.hasNext()) {
			String sm = (String) it2.next();
			testSet.sort(sm);
			buf.append(testSet.getNrScored(sm) + "\t");
		}

		buf.append("\n");

		return buf;
		
	}

	
	
	// read entity sets and output identifiers of given type
	
	public static void outputIds(File dir, String idtype) throws Exception {
		
		File[] files;
		// A plain file is processed alone. Otherwise, every entry whose name contains ".bin"
		// anywhere is read as a serialized BioEntitySet.
		if (dir.isFile()) {
			files =  new File[1];
			files[0] = dir;
		} else {
			files = dir.listFiles(
					new FilenameFilter() {
						public boolean accept(File dir, String n) {
					        String f = new File(n).getName();
					        return f.indexOf(".bin") != -1;
						}
					}
				);
		}

		
		for (int i = 0; i < files.length; i++) {
			System.out.println(files[i].getName());
			
			BioEntitySet bes = BioEntitySet.deserialize(files[i]);
			// Output goes to the current working directory, not to dir, and is named by the part
			// before the first dot, so sets.v2.bin gives sets.eg. Ids stored as one "|"-joined
			// string are written one per line, and entities with a null or empty id of that type
			// are skipped.
			PrintWriter out = new PrintWriter(new FileOutputStream(files[i].getName().split("\\.")[0] + ".eg"));
			Iterator it = bes.iterator();
			while (it.hasNext()) {
				BioEntity be = (BioEntity) it.next();
				if (be.getId(idtype) !=null && !be.getId(idtype).equals("")) {
					StringTokenizer tokenizer = new StringTokenizer(be.getId(idtype), "|");
					while (tokenizer.hasMoreTokens()) {
						out.println(tokenizer.nextToken());
					}
				}
			}
			out.close();
		}
		
		
	}
	
	
	
	
	
	/**
	 * Pairs each of AD, CVD, CdL and dHMN, by line order, with a test-set name and a held-out
	 * Ensembl id from leftouts.txt. For each set it writes one row holding that gene's TextModel
	 * score and ranking from the stored model.
	 */
	public static void writeTextValResults ()  throws Exception {

		String[] setNames = {"AD", "CVD", "CdL", "dHMN"};

		BufferedReader in = new BufferedReader(new FileReader(new File("/home/user1/endeavour/partner_cases/leftouts.txt")));
			 
		String[] testsets = new String[4];
		String[] leftouts = new String [4];
		
		int x = 0;
		
		// Each line needs at least two tab-separated tokens, and a fifth line overflows the
		// four-slot arrays. With fewer than four lines, the remaining entries stay null and print
		// as "null" in their rows.
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			StringTokenizer tokenizer = new StringTokenizer(line,"\t");
			testsets[x] = tokenizer.nextToken();
			leftouts[x] = tokenizer.nextToken();
			x++;
		}
	      	       
		PrintWriter out = new PrintWriter (new FileOutputStream(new File("/home/user1/endeavour/partner_cases/results_onlytext_all.txt")));
		
		for (int i = 0; i < setNames.length; i++) {
			
			out.print(setNames[i] + "\t");
			out.print(testsets[i] + "\t");
			out.print(leftouts[i] + "\t");
			
			String file = "/home/user1/endeavour/partner_cases/" + setNames[i] + "_all.bin";
			
			// Deserialize model
			Model model = Model.deserialize(new File(file));
			// Fetch testedGenes
			BioEntitySet testedSet = model.getTestedEntities();
			// Fetch leftOut gene
			BioEntity be = testedSet.getById(leftouts[i], "Ensembl");
			// Fetch pvals
			testedSet.resetPvals();
			testedSet.sortPval();
			// The TextModel score is written in the column printed before the
			// rank.
			double textScore = be.getScore("selbeto.TextModel");
			int rank = be.getRanking("selbeto.TextModel");
			out.print(textScore + "\t");
			out.println(rank);
			System.out.println(textScore + "\t" + rank);
			
		}

		out.flush();
		out.close();
		
    }

	
	
	
	
} //class
