/*
 * Runs gene-prioritisation validation experiments in batches, using fixed directories and fixed
 * lists of disease names. makeBinarySets and randomSet write serialized gene sets, which later
 * steps read back. makeModels, validate and validateLiver build a Model from a gene set by adding
 * submodels, score a test set with every submodel, and serialize the results. validate2,
 * scoreModelsWith, validate3 and results2ranks reload those serialized models and test sets to
 * rescore them or to write rank tables. The runs are linked only through files whose names follow
 * the patterns built here, so the producing step must run before any step that reads its output.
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only static routines; the public constructor keeps no state.
 */
public class Validation {

	public Validation()
	{
	}
	
	public static void main(String[] args) throws Exception
	{
		// Only randomSet runs here; with nr 20 it writes the files 20_random5.bin through
		// 20_random9.bin under its output directory.
		randomSet(20,5);
	}
	
	/**
	 * For each disease, reads a text file of Ensembl ids (one per non-blank line), wraps each id
	 * in a BioEntity, and serializes the set as <name>.bin in the same directory, which is the
	 * file validate deserializes.
	 */
	public static void makeBinarySets() throws Exception
	{
		String species = "homo_sapiens";
		String idType = "ensembl";
		
		String dir = "/home/asmith/endeavour_correlation/";
		String[] setNames = { "alzheimer", "amyotrophic_lateral_sclerosis", "anemia", 
		"breast_cancer", "cardiomyopathy", "cataract", 
		"charcot-marie-tooth_disease", "colorectal_cancer", "deafness", 
		"diabetes", "dystonia", "ehlers-danlos", 
		"epilepsy", "hemolytic_anemia", "ichthyosis", 
		"leukemia", "lymphoma", "mental_retardation", 
		"muscular_dystrophy", "myopathy", "neuropathy", 
		"obesity", "parkinson", "retinitis_pigmentosa",
		"spastic_paraplegia", "spinocerebellar_ataxia", "usher_syndrome", 
		"xeroderma_pigmentosum", "zellweger_syndrome" };
		
		//read all the sets
		for(int i = 0; i < setNames.length; i++) {
			System.out.println("Reading " + dir + setNames[i] + ".ens");
			ArrayList baseSet = Validation.arrayListFromFile(dir + setNames[i] + ".ens");
		
			//convert to bioentities
			BioEntitySet es = new BioEntitySet();
			Iterator it = baseSet.iterator();
			while(it.hasNext())
			{
				String ensid = (String)it.next();
				System.out.println(ensid);
				BioEntity be = new BioEntity(species,"",idType,ensid,null);
				// Each entity is given its other identifiers through addAllIds before it is added
				// to the set.
				be.addAllIds(idType);
				if(be != null) es.add(be);
			}
			es.serialize(new File(dir + setNames[i] + ".bin"));
			System.out.println("Size of " + setNames[i] + " = " + es.size());
		}
	}
	
	/**
	 * Downloads every distinct human Ensembl gene id from the public MySQL mart once per output
	 * file, then draws nr ids at random and serializes them as a BioEntitySet.
	 */
	public static void randomSet(int nr, int nr_of_iter) throws Exception {
		nr_of_iter = 10;
		// z runs from 5 up to nr_of_iter - 1, and each value of z names one output file.
		for (int z = 5 ; z < nr_of_iter ; z++)
		{
			String species = "homo_sapiens";
			String idType = "ensembl";
			String dir = "/Users/jdoe/tmp/";
			
			Connection martConn = null;
			// The host comes from the system property ensembl.host and defaults to the public
			// Ensembl server; the database name fixes the mart release.
			String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_28_1?user=anonymous&password=";
			Statement s = null;
			ResultSet rs = null;
			// Load the MySQL JDBC driver.
	        Class.forName("org.gjt.mm.mysql.Driver").newInstance( );
	        martConn = DriverManager.getConnection(dbURL);
	        s = martConn.createStatement();
	        // The array is sized to this fixed count, and each result row fills the next slot in
	        // the order the query sorts them.
	        int nrOfDistinctGenes = 22216;
	        System.out.println("Querying Ensembl for all Ensembl gene ids");
	        rs = s.executeQuery("select distinct gene_stable_id from hsapiens_gene_ensembl__gene__main order by gene_stable_id");
			String[] ensids = new String[nrOfDistinctGenes];
			int i = 0;
			while(rs.next()) {
				ensids[i] = rs.getString("gene_stable_id");
				System.out.println(ensids[i]);
				i++;
			}
			System.out.println("Got them all in a list");
			martConn.close();
			BioEntitySet bes = new BioEntitySet();
			for (i = 0 ; i < nr ; i++){
				// Math.random() lies in [0, 1), so the index is always between 0 and 22215; for
				// example, 0.5 gives 11108. Each draw is independent, so the same gene can be
				// picked more than once.
				int randomNumber =(int)(Math.random()*nrOfDistinctGenes);
				
				BioEntity be = new BioEntity(species,"",idType,ensids[randomNumber],null);
				be.addAllIds(idType);
				if(be != null) bes.add(be);
			}
			// For example, nr 20 and z 7 give dir + "20_random7.bin".
			bes.serialize(new File(dir + nr + "_random" + z + ".bin"));
		}
	}
	
	/**
	 * For each disease, loads <name>.bin, builds a Model from it with eight submodels plus an
	 * expression submodel, and writes model_<name>.bin.
	 */
	public static void makeModels() throws Exception
	{
		String[] setNames = { "alzheimer", "amyotrophic_lateral_sclerosis", "anemia", 
		"breast_cancer", "cardiomyopathy", "cataract", 
		"charcot-marie-tooth_disease", "colorectal_cancer", "deafness", 
		"diabetes", "dystonia", "ehlers-danlos", 
		"epilepsy", "hemolytic_anemia", "ichthyosis", 
		"leukemia", "lymphoma", "mental_retardation", 
		"muscular_dystrophy", "myopathy", "neuropathy", 
		"obesity", "parkinson", "retinitis_pigmentosa",
		"spastic_paraplegia", "spinocerebellar_ataxia", "usher_syndrome", 
		"xeroderma_pigmentosum", "zellweger_syndrome" };
		String dir = "/home/asmith/endeavour_correlation/";
		
		for(int i = 0; i < setNames.length; i++) {
			//retrieve the bioentitySet
			BioEntitySet bes = BioEntitySet.deserialize(new File(dir + setNames[i] + ".bin"));
			
			//create the model
			Model m = new Model(bes,"");
			
			//start adding submodels, starting with GO
			GeneralSubModel goModel = new GOModel(m);
			m.addSubModel(goModel);
			
			//Est model
			GeneralSubModel estModel = new SolraRioModel(m);
			m.addSubModel(estModel);
			
			//Ipr model
			GeneralSubModel iprModel = new IprModel(m);
			m.addSubModel(iprModel);
			
			//Kegg model
			GeneralSubModel keggModel = new KeggModel(m);
			m.addSubModel(keggModel);
			
			//Bind model
			GeneralSubModel bindModel = new BINDModel(m);
			m.addSubModel(bindModel);
			
			//Text model
			GeneralSubModel textModel = new TextModel(m);
			m.addSubModel(textModel);
			
			//MotifModel
			GeneralSubModel motifModel = new MotifModel(m);
			m.addSubModel(motifModel);
			
			//CisRegModuleModel
			GeneralSubModel crmModel = new CisRegModuleModel(m);
			m.addSubModel(crmModel);
			
			// Only the first configured expression database is used, and the six property lists
			// are read at the same index so that driver, url, user, password, id type and query
			// belong to one entry.
			int index = 0;
			String driver = (String)GlobalProperties.getExpDbDrivers().get(index);
			String url = (String)GlobalProperties.getExpDbUrls().get(index);
			String user = (String)GlobalProperties.getExpDbUsers().get(index);
			String password = (String)GlobalProperties.getExpDbPasswords().get(index);
			String idType = (String)GlobalProperties.getExpDbIdTypes().get(index);
			String select = (String)GlobalProperties.getExpDbSelects().get(index);
			// The password is printed as asterisks, so the console shows the connection settings
			// without it.
			System.out.println("expression: " + select + "|" + driver + "|" + url + "|" + user + "|" + "****" + "|" + idType );
			GeneralSubModel atlasModel = new ExpressionModel(m,"atlas",driver,url,user,password,idType,select);
			m.addSubModel(atlasModel);
			
			//serialize the model
			m.serialize(new File(dir + "model_" + setNames[i] + ".bin"));
		}
	}
	
	/**
	 * For each disease, loads the scored model, rescores only the text submodel on the model's
	 * stored tested set, and writes the model back.
	 */
	public static void scoreModelsWith(File testSetFile) throws Exception
	{
		String[] setNames = { "alzheimer", "amyotrophic_lateral_sclerosis", "anemia", 
				"breast_cancer", "cardiomyopathy", "cataract", 
				"charcot-marie-tooth_disease", "colorectal_cancer", "deafness", 
				"diabetes", "dystonia", "ehlers-danlos", 
				"epilepsy", "hemolytic_anemia", "ichthyosis", 
				"leukemia", "lymphoma", "mental_retardation", 
				"muscular_dystrophy", "myopathy", "neuropathy", 
				"obesity", "parkinson", "retinitis_pigmentosa",
				"spastic_paraplegia", "spinocerebellar_ataxia", "usher_syndrome", 
				"xeroderma_pigmentosum", "zellweger_syndrome" };
		
		String inDir = "/home/asmith/endeavour_correlation/";
		String outDir = "/home/asmith/endeavour_correlation/";
		
		for (int i = 0 ; i < setNames.length ; i++){
			//Bioentityset
			BioEntitySet testSet = null;
			
			Model m = Model.deserialize(new File(inDir + "model_" + setNames[i] + "_scored_200_random.bin"));
			
			//retrieve testset
			testSet = m.getTestedEntities();
			
			//Score the model
			//remove the scored text model
			testSet.resetScoresFor("selbeto.TextModel");
			testSet.resetRankingsFor("selbeto.TextModel");
			SubModel textModel = m.getSubModel("selbeto.TextModel");
			textModel.scoreEntities(testSet);
			
			//and serialize to set specific output location
			m.serialize(new File(outDir + "model_" + setNames[i] + "_scored_200_random.bin"));
			
		}
	}
	
	/**
	 * Leave-one-out validation: for each disease and each gene, builds a model from the other
	 * genes, scores a random set that contains the left-out gene, and logs the gene's overall rank
	 * plus its rank and relative rank under each submodel. Results go to
	 * validation_<name>_<nrRandom>random.txt.
	 */
	public static void validate(int nrRandom, String dir) throws Exception
	{
		String species = "homo_sapiens";
		String idType = "ensembl";
		
		String[] setNames = { "alzheimer", "amyotrophic_lateral_sclerosis", "anemia", 
		"breast_cancer", "cardiomyopathy", "cataract", 
		"charcot-marie-tooth_disease", "colorectal_cancer", "deafness", 
		"diabetes", "dystonia", "ehlers-danlos", 
		"epilepsy", "hemolytic_anemia", "ichthyosis", 
		"leukemia", "lymphoma", "mental_retardation", 
		"muscular_dystrophy", "myopathy", "neuropathy", 
		"obesity", "parkinson", "retinitis_pigmentosa",
		"spastic_paraplegia", "spinocerebellar_ataxia", "usher_syndrome", 
		"xeroderma_pigmentosum", "zellweger_syndrome" };
		
		
		
		BioEntitySet es = null;
		BioEntitySet leftOutSet = null;
		BioEntity leftOut = null;
		
		//read all the sets
		for(int k = 0; k < setNames.length; k++) {
			
			//open the file to write log too
			File f = new File(dir + "validation_" + setNames[k] + "_" + nrRandom + "random.txt");

			//only calculate if log file does not exist
			if(!f.exists()) {
				System.out.println(f.getAbsolutePath() + " does not exist");
				
				//use StringBuffer for logging
				StringBuffer outputBuf = new StringBuffer();
				
				//log header
				outputBuf.append("Run\tEnsembl\tPval\tEval\tRank\t" +
				"GO\tEST\tIpr\tBlast\tKegg\tBIND\tText\tMotif\tCRM\tAtlas\t" +
				"rGO\trEST\trIpr\trBlast\trKegg\trBIND\trText\trMotif\trCRM\trAtlas\n");
				
				//read basic gene set
				System.out.print("Reading " + dir + setNames[k] + ".bin ...");
				es = BioEntitySet.deserialize(new File(dir + setNames[k] + ".bin"));
				System.out.println(" found " + es.size() +	" genes");
				
				// With a base set of 20 genes, this loop makes 20 runs, each with a working set of
				// 19 genes and one left-out gene.
				for( int i = 0; i < es.size(); i++) {
					/*
					 * for i is 0 - n do
					 *  - leave out the i'th gene
					 *  - construct model for remaining n-1 genes
					 *  - test random set plus gene i within model
					 *  - store resulting rank for gene i
					 */
					BioEntitySet workingSet = new BioEntitySet();
					//construct working set without gene i
					for( int j = 0; j < es.size(); j++) {
						if( j!= i )
							workingSet.add(es.get(j));
						else
							leftOut = es.get(j);
					}
					
					System.out.println("Leaving out gene " + leftOut.getId("ensembl"));
					
					//and load or create the model
					f = new File(dir + "model_" + setNames[k] + "_" + nrRandom + "_random_" + leftOut.getId("hugo") + "_" + leftOut.getId("ensembl") + ".bin");
					Model m;
					BioEntitySet testSet;
					
					if(!f.exists()) {
						System.out.println(f.getAbsolutePath() + " does not exist");
						
						//Not existing, so calculate it
						//create the model
						m = new Model(workingSet,"");
						
						//start adding submodels, starting with GO
						GeneralSubModel goModel = new GOModel(m);
						m.addSubModel(goModel);
						
						//Est model
						GeneralSubModel estModel = new SolraRioModel(m);
						m.addSubModel(estModel);
						
						//Ipr model
						GeneralSubModel iprModel = new IprModel(m);
						m.addSubModel(iprModel);
						
						//Blast model
						GeneralSubModel blastModel = new BlastModel(m);
						m.addSubModel(blastModel);

						//Kegg model
						GeneralSubModel keggModel = new KeggModel(m);
						m.addSubModel(keggModel);
						
						//Bind model
						GeneralSubModel bindModel = new BINDModel(m);
						m.addSubModel(bindModel);
						
						//Text model
						GeneralSubModel textModel = new TextModel(m);
						m.addSubModel(textModel);
						
						//MotifModel
						GeneralSubModel motifModel = new MotifModel(m);
						m.addSubModel(motifModel);
						
						//CisRegModuleModel
						GeneralSubModel crmModel = new CisRegModuleModel(m);
						m.addSubModel(crmModel);
						
						int index = 0;
						String driver = (String)GlobalProperties.getExpDbDrivers().get(index);
						String url = (String)GlobalProperties.getExpDbUrls().get(index);
						String user = (String)GlobalProperties.getExpDbUsers().get(index);
						String password = (String)GlobalProperties.getExpDbPasswords().get(index);
						idType = (String)GlobalProperties.getExpDbIdTypes().get(index);
						String select = (String)GlobalProperties.getExpDbSelects().get(index);
						System.out.println("expression: " + select + "|" + driver + "|" + url + "|" + user + "|" + "****" + "|" + idType );
						GeneralSubModel atlasModel = new ExpressionModel(m,"atlas",driver,url,user,password,idType,select);
						m.addSubModel(atlasModel);
						
						//open the random set
						testSet = BioEntitySet.deserialize(new File(dir + nrRandom + "_random.bin"));
						System.out.println("Random set contains " + testSet.size() + " genes");
						
						//replace for one gene the leaving out gene
						//first remove the first gene
						testSet.remove(0);
						testSet.add(leftOut);
						System.out.println("Random set contains " + testSet.size() + " genes");
						
						//Add the identifiers each submodel needs and score the test set
						
						Iterator it = m.getSubModels().keySet().iterator();
						while(it.hasNext())
						{
							String smName = (String)it.next();
							SubModel sm = m.getSubModel(smName);
							//add the identifier the submodel needs
							//text model uses entrezgene ids
							if(smName.equals("selbeto.TextModel") || smName.equals("selbeto.KeggModel")) {
								testSet.addIdentifier("entrezgene");
							}
							else {
								if(smName.equals("selbeto.GOModel")) {
									testSet.addIdentifier("go");
								}
								else if(smName.equals("selbeto.IprModel")) {
									testSet.addIdentifier("interpro");
								}
							}
							//put the scores
							sm.scoreEntities(testSet);
						}
						
						//and set the testset
						m.setTestedEntities(testSet);
						
						//serialize the model WITH results
						m.serialize(new File(dir + "model_" + setNames[k] + "_" + nrRandom + "_random_" + leftOut.getId("hugo") + "_" + leftOut.getId("ensembl") + ".bin"));
					}
					else {
						System.out.println(f.getAbsolutePath() + " already exists -> reading from file");
						
						//open version with results
						m = Model.deserialize(new File(dir + "model_" + setNames[k] + "_" + nrRandom + "_random_" + leftOut.getId("hugo") + "_" + leftOut.getId("ensembl") + ".bin"));
						testSet = m.getTestedEntities();
						
						//re-get the leftout gene in this scored testSet, otherwise this gene
						//won't have scores
						leftOut = testSet.getById(leftOut.getId(idType),idType);
					}
					
					//sort on the obtained pvals
					testSet.sortPval();
					
					//get rank of leftout gene and log it
					int rank = 1;
					Iterator it = testSet.iterator();
					while(it.hasNext()) {
						BioEntity be = (BioEntity)it.next();
						if(be.getId("ensembl").equals(leftOut.getId("ensembl"))) {
							outputBuf.append(i + "\t" + 
							leftOut.getId("ensembl") + "\t" + leftOut.getPval(testSet) + "\t" + leftOut.getPvalBonfer(testSet) + "\t" + rank + "\t" );
							System.out.println("Run " + i + "\t" + leftOut.getId("ensembl") + "\t" + rank + "\n");
							
							break;
						}
						rank++;
					}
					
					//sort on the submodels
					Iterator it2 = m.getSubModels().keySet().iterator();
					while(it2.hasNext()) {
						String sm = (String)it2.next();
						testSet.sort(sm);
						
						//add the rank to the log
						Iterator it1 = testSet.iterator();
						while(it1.hasNext()) {
							BioEntity be = (BioEntity)it1.next();
							if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())) {
								outputBuf.append(be.getRanking(sm) + "\t");
								break;
							}
						}
						
					}
					
					//add the relative ranks as well
					it2 = m.getSubModels().keySet().iterator();
					while(it2.hasNext()) {
						String sm = (String)it2.next();
						testSet.sort(sm);
						
						//add the relative rank to the log
						Iterator it1 = testSet.iterator();
						while(it1.hasNext()) {
							BioEntity be = (BioEntity)it1.next();
							if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())) {
								double rankRatio = 0;
								if(be.getRanking(sm) != -1)
									rankRatio = (double)be.getRanking(sm)/(double)testSet.getNrScored(sm);
								else
									rankRatio = be.getRanking(sm);
								outputBuf.append(rankRatio + "\t");
								break;
							}
						}
						
					}
					// One log line per left-out gene.
					outputBuf.append("\n");
					
					
				}
	
				//write log
				Validation.stringToFile(outputBuf.toString(),dir + "validation_" + setNames[k] + "_" + nrRandom + "random.txt");
			}
			
		}
	}
	
	/**
	 * Prints whether one fixed path exists.
	 */
	public static void test() throws Exception
	{
		File f = new File("/home/jdoe/Projects/SelbeTo/validation/sets/model_alzheimer_100_random_A2M_ENSG00000012433.sdfgbin");
		System.out.println(f.exists());
	}
	
	/**
	 * Reads the model_<id>.bin and testset_<id>.bin files that validateLiver writes to the same
	 * directory, and writes one line per left-out gene: its ranking under each submodel, then a
	 * 1/0 flag for significance.
	 */
	public static void validate2() throws Exception
	{
		String species = "homo_sapiens";
		String idType = "ensembl";
		
		String dir = "d:\\jdoe\\projects\\biovec\\validation\\targetvalidation\\";
		
		StringBuffer outputBuf = new StringBuffer();
		
		
		BioEntitySet es = BioEntitySet.deserialize(new File(dir + "livergenes.bin"));
		System.out.println("Size of base set = " + es.size());
		BioEntity leftOut = null;
		
		boolean first = true;
		for( int i = 0; i < es.size(); i++) {
			/*
			 * for i is 0 - n do
			 *  - leave out the i'th gene
			 *  - load the model for the remaining n-1 genes
			 *  - load the scored test set for gene i
			 *  - store resulting ranks for gene i
			 */
			BioEntitySet workingSet = new BioEntitySet();
			//construct working set without gene i
			for( int j = 0; j < es.size(); j++) {
				if( j!= i )
					workingSet.add(es.get(j));
				else
					leftOut = es.get(j);
			}
			
			System.out.println("Leaving out gene '" + leftOut.getId("ensembl")+"'");
			
			//load the model and the test set
			Model m = Model.deserialize(new File(dir + "model_" + leftOut.getId("ensembl") + ".bin"));
			BioEntitySet testSet = BioEntitySet.deserialize(new File(dir + "testset_" + leftOut.getId("ensembl") + ".bin"));
			
			// The submodel names are printed to the console once, on the first iteration, as a key
			// to the columns; they are not added to the log.
			if(first) {
				Iterator it2 = m.getSubModels().keySet().iterator();
				while(it2.hasNext())
				{
					String sm = (String)it2.next();
					System.out.print(sm + "\t");
				}
				System.out.println("");
			}
				
			double pval = 1.0;
			Iterator it2 = m.getSubModels().keySet().iterator();
			while(it2.hasNext())
			{
				String sm = (String)it2.next();
				testSet.sort(sm);
				
				//add the rank to the log
				Iterator it = testSet.iterator();
				while(it.hasNext()) {
					BioEntity be = (BioEntity)it.next();
					if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())) {
						outputBuf.append(be.getRanking(sm) + "\t");
						pval = be.getPvalBonfer(testSet);
						break;
					}
				}
			}
			// Writes 1 when the Bonferroni-corrected p-value of the last matched entity is below
			// 0.05; if the gene was never found, pval stays 1.0 and 0 is written.
			if(pval < 0.05)
				outputBuf.append("1");
			else
				outputBuf.append("0");
			pval = 1.0;
			outputBuf.append("\n");
				
			first = false;
		}

		//write log
		Validation.stringToFile(outputBuf.toString(),dir + "validation_liver3.txt");
	}
	
	/**
	 * For each left-out gene, replaces the DIP and Phylo submodels in its saved model, saves the
	 * model, rescores that gene's test set with every submodel, and overwrites the test set file.
	 */
	public static void validate3() throws Exception
	{
		String species = "homo_sapiens";
		String idType = "ensembl";
		
		String dir = "d:\\jdoe\\projects\\biovec\\validation\\";
		
		StringBuffer outputBuf = new StringBuffer();
		
		
		BioEntitySet es = BioEntitySet.deserialize(new File(dir + "motorneuron.bin"));
		System.out.println("Size of base set = " + es.size());
		BioEntity leftOut = null;
		
		for( int i = 0; i < es.size(); i++) {
			/*
			 * for i is 0 - n do
			 *  - leave out the i'th gene
			 *  - replace the DIP and Phylo submodels in the model of gene i
			 *  - rescore the test set of gene i
			 */
			BioEntitySet workingSet = new BioEntitySet();
			//construct working set without gene i
			for( int j = 0; j < es.size(); j++) {
				if( j!= i )
					workingSet.add(es.get(j));
				else
					leftOut = es.get(j);
			}
			
			System.out.println("Leaving out gene " + leftOut.getId("ensembl"));
			
			//load the model and the test set
			Model m = Model.deserialize(new File(dir + "model_" + leftOut.getId("ensembl") + ".bin"));
			BioEntitySet testSet = BioEntitySet.deserialize(new File(dir + "testset_" + leftOut.getId("ensembl") + ".bin"));
			
			// The model file is rewritten with the new submodels before scoring starts, so it
			// changes even if a later scoring step throws.
			m.removeSubModel("selbeto.DIPModel");
			m.addSubModel(new DIPModel(m));
			m.removeSubModel("selbeto.PhyloModel");
			m.addSubModel(new PhyloModel(m));
			
			m.serialize(new File(dir + "model_" + leftOut.getId("ensembl") + ".bin"));
			
			Iterator it = m.getSubModels().keySet().iterator();
			while(it.hasNext())
			{
				String smName = (String)it.next();
				SubModel sm = m.getSubModel(smName);
				// All submodels rescore the set, not only the two that were replaced.
				sm.scoreEntities(testSet);	
			}
			testSet.serialize(new File(dir + "testset_" + leftOut.getId("ensembl") + ".bin"));
		}
	}
	
	
	/**
	 * Writes the string to path, replacing any existing file, through a PrintWriter that uses the
	 * platform's default character encoding, and returns the File.
	 */
	public static File stringToFile(String string, String path) throws Exception
	{
		File file =  new File(path);
     	PrintWriter print = new PrintWriter(new FileOutputStream(file));
     
     	print.write(string);
     	print.close();

     	return file;
	}
  
	/**
	 * Returns the second whitespace-separated field of each line of a text file; lines whose
	 * second field is empty are skipped.
	 */
	public static ArrayList arrayListFromMultiColumnFile(String path) {
		
		ArrayList list = new ArrayList();
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			String line = in.readLine();

			while(line != null){
				line = line.trim(); 
				// Splitting on a single whitespace character makes runs of spaces produce empty
				// fields; for example, "a  b" gives ["a", "", "b"], so fields[1] is empty and the
				// line is skipped.
				String[] fields = line.split("\\s");
				// A line without a second field throws below; the catch ends reading and the
				// lines read so far are returned.
				System.out.println(String.join("\t", fields));
				if(!fields[1].equalsIgnoreCase(""))list.add(fields[1]);
				line = in.readLine();

			}
			in.close();
		
		} catch (Exception e) {
			System.err.println("File input error");
		}
		
		return list;
	}
	
	/**
	 * Returns each trimmed, non-blank line of a text file in order. If the file cannot be read,
	 * the error is printed and the lines read so far are returned, or an empty list if none were
	 * read.
	 */
	public static ArrayList arrayListFromFile(String path) {
		
		ArrayList list = new ArrayList();
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			String line = in.readLine();

			while(line != null){
				line = line.trim(); 
				if(!line.equalsIgnoreCase(""))list.add(line);
				line = in.readLine();

			}
			in.close();
		
		} catch (Exception e) {
			System.err.println("File input error");
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns up to 2 * nrAround Ensembl gene ids from the same chromosome: first those starting
	 * at or before the gene's start, nearest first, then those starting after it, nearest first.
	 */
	public static ArrayList getGenesAround(String ens, int nrAround) throws Exception
	{
 	   String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_22_1";
 	   String dbUser = "anonymous" ;
 	   String dbPasswd = "";

 	   Driver d = (Driver)Class.forName("org.gjt.mm.mysql.Driver").newInstance();
 	   DriverManager.registerDriver(d);

 	   Connection conn = DriverManager.getConnection(dbURL, dbUser, dbPasswd);

       String chr = null;
       // If the gene is not found, chr stays null and geneStart stays -1 when the neighbour
       // queries run.
       int geneStart = -1;
       PreparedStatement geneStat = conn.prepareStatement("select chr_name,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_stable_id=?");
       geneStat.setString(1, ens);
       ResultSet rs = geneStat.executeQuery();
       while (rs.next()) {
		   chr = rs.getString(1);
		   geneStart = rs.getInt(2);  
       }
       
       ArrayList toRet = new ArrayList();
       
       // With <=, the gene itself usually appears first in the left list and counts toward its
       // limit; for example, nrAround 5 returns the gene and four genes to its left, then five
       // genes to its right.
       String sqlLeft = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start <= " + geneStart +" and chr_name=? order by gene_chrom_start desc limit " + nrAround;
       String sqlRight = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start >  " + geneStart +" and chr_name=? order by gene_chrom_start asc limit " + nrAround;

       //left side
       PreparedStatement leftStat = conn.prepareStatement(sqlLeft);
       leftStat.setString(1, chr);
       rs = leftStat.executeQuery();
       while (rs.next()) {
		   toRet.add(rs.getString(1));  
       }
       
       //right side
       PreparedStatement rightStat = conn.prepareStatement(sqlRight);
       rightStat.setString(1, chr);
       rs = rightStat.executeQuery();
       while (rs.next()) {
		   toRet.add(rs.getString(1));  
       }

       conn.close();
       Iterator it = toRet.iterator();
       while(it.hasNext()) System.out.println(it.next());
       
      	return toRet;
	}
	
	/**
	 * Leave-one-out run for the liver gene set: for each gene, builds and saves a model from the
	 * other genes, scores a random set plus that gene, saves the scored set, and logs the gene's
	 * rank by p-value.
	 */
	public static void validateLiver() throws Exception
	{
		String species = "homo_sapiens";
		String idType = "ensembl";
		
		String dir = "d:\\jdoe\\projects\\biovec\\validation\\targetvalidation\\";
		
		//read basic gene set
		BioEntitySet es = BioEntitySet.deserialize(new File(dir + "livergenes.bin"));
		
		System.out.println("Size of base set = " + es.size());
		BioEntity leftOut = null;
		
		StringBuffer outputBuf = new StringBuffer();
		
		for( int i = 0; i < es.size(); i++) {
			/*
			 * for i is 0 - n do
			 *  - leave out the i'th gene
			 *  - construct model for remaining n-1 genes
			 *  - test random set plus gene i within model
			 *  - store resulting rank for gene i
			 */
			BioEntitySet workingSet = new BioEntitySet();
			//construct working set without gene i
			for( int j = 0; j < es.size(); j++) {
				if( j!= i )
					workingSet.add(es.get(j));
				else
					leftOut = es.get(j);
			}
			
			System.out.println("Leaving out gene " + leftOut.getId("ensembl"));
			
			//create the model
			Model m = new Model(workingSet,"");
			
			//start adding submodels, starting with GO
			GeneralSubModel goModel = new GOModel(m);
			m.addSubModel(goModel);
			
			//Est model
			GeneralSubModel estModel = new SolraRioModel(m);
			m.addSubModel(estModel);
			
			//Ipr model
			GeneralSubModel iprModel = new IprModel(m);
			m.addSubModel(iprModel);
			
			//Kegg model
			GeneralSubModel keggModel = new KeggModel(m);
			m.addSubModel(keggModel);

			//Dip model
			GeneralSubModel dipModel = new DIPModel(m);
			m.addSubModel(dipModel);
			
			//Text model
			GeneralSubModel textModel = new TextModel(m);
			m.addSubModel(textModel);
			
			//AtlasModel
			int index = 0;
			String driver = (String)GlobalProperties.getExpDbDrivers().get(index);
			String url = (String)GlobalProperties.getExpDbUrls().get(index);
			String user = (String)GlobalProperties.getExpDbUsers().get(index);
			String password = (String)GlobalProperties.getExpDbPasswords().get(index);
			idType = (String)GlobalProperties.getExpDbIdTypes().get(index);
			String select = (String)GlobalProperties.getExpDbSelects().get(index);
			System.out.println("expression: " + select + "|" + driver + "|" + url + "|" + user + "|" + "****" + "|" + idType );
			GeneralSubModel atlasModel = new ExpressionModel(m,"atlas",driver,url,user,password,idType,select);
			m.addSubModel(atlasModel);
			
			//serialize the model
			m.serialize(new File(dir + "model_" + leftOut.getId("ensembl") + ".bin"));
			
			//open the random set
			BioEntitySet testSet = BioEntitySet.deserialize(new File(dir + "199random3.bin"));
			testSet.add(leftOut);
			System.out.println(testSet.size());
			//Score the model
			Iterator it = m.getSubModels().keySet().iterator();
			while(it.hasNext())
			{
				String smName = (String)it.next();
				SubModel sm = m.getSubModel(smName);
				//add the identifier the submodel needs
				if(smName.equals("selbeto.TextModel") || smName.equals("selbeto.KeggModel")) {
					testSet.addIdentifier("entrezgene");
				}
				else {
					if(smName.equals("selbeto.GOModel")) {
						testSet.addIdentifier("go");
					}
					else if(smName.equals("selbeto.ESTModel")) {
						testSet.addIdentifier("unigene");
					}
					else if(smName.equals("selbeto.IprModel")) {
						testSet.addIdentifier("interpro");
					}
					else if(smName.equals("selbeto.SolraRioModel")) {
						testSet.addIdentifier("est");
					}

				}
				sm.scoreEntities(testSet);
			}
			
			//serialize the tested set
			testSet.serialize(new File(dir + "testset_" + leftOut.getId("ensembl") + ".bin"));
			
			//sort on the obtained pvals
			testSet.sortPval();
			
			//get rank of leftout gene and log it
			int rank = 1;
			// The loop does not stop at the match, so rank keeps counting, and each entity whose
			// Ensembl id matches adds its own log line.
			Iterator it1 = testSet.iterator();
			while(it1.hasNext()) {
				BioEntity be = (BioEntity)it1.next();
				if(be.getId("ensembl").equals(leftOut.getId("ensembl"))) {
					outputBuf.append("Run " + i + "\t" + 
					leftOut.getId("ensembl") + "\t" + rank + "\n");
					System.out.println("Run " + i + "\t" + 
					leftOut.getId("ensembl") + "\t" + rank + "\n");
				}
				rank++;
			}
		}
		//write log
		Validation.stringToFile(outputBuf.toString(),dir + "validation_liver_3.txt");
	}
	
	/**
	 * For each disease, writes a tab-separated table of the scored model's tested set in p-value
	 * order, with each gene's name, Ensembl id, disease probability, overall rank and per-submodel
	 * rankings.
	 */
	private static void results2ranks() throws Exception {
		
		String[] setNames = { "alzheimer", "amyotrophic_lateral_sclerosis", "anemia", 
				"breast_cancer", "cardiomyopathy", "cataract", 
				"charcot-marie-tooth_disease", "colorectal_cancer", "deafness", 
				"diabetes", "dystonia", "ehlers-danlos", 
				"epilepsy", "hemolytic_anemia", "ichthyosis", 
				"leukemia", "lymphoma", "mental_retardation", 
				"muscular_dystrophy", "myopathy", "neuropathy", 
				"obesity", "parkinson", "retinitis_pigmentosa",
				"spastic_paraplegia", "spinocerebellar_ataxia", "usher_syndrome", 
				"xeroderma_pigmentosum", "zellweger_syndrome" };
		String indir = "/home/asmith/endeavour_correlation/";
		String outdir = "/home/asmith/endeavour_correlation/";
		
		// The header and every row follow this fixed order, whatever submodels the model actually
		// holds.
		String[] subModels = {
				"selbeto.GOModel",
				"selbeto.SolraRioModel",
				"selbeto.IprModel",
				"selbeto.KeggModel",
				"selbeto.BINDModel",
				"selbeto.TextModel",
				"selbeto.MotifModel",
				"selbeto.CisRegModuleModel",
				"selbeto.ExpressionModel_atlas",
				"selbeto.BlastModel"
		};
		
		for (int k = 0 ; k < setNames.length ; k++){
			//read model
			String inFile = indir + "model_" + setNames[k] + "_scored_200_random.bin";
			String outFile = outdir + "model_" + setNames[k] + "_ranks_200_random.txt";
			
			System.out.println("Writing ranks from " + inFile);
			
			Model model = Model.deserialize(new File(inFile));
			
			//read the tested set
			BioEntitySet testSet = model.getTestedEntities();
			testSet.sortPval();
			
			//open the writer
			PrintWriter out = new PrintWriter(new FileOutputStream(outFile));
			
			//write header
			out.print("HUGO\tEnsembl\tDiseaseProb\tRank\t");
			for (int i = 0 ; i < subModels.length ; i++){
				out.print(subModels[i] + "\t");
			}
			out.println();
			//iterate over tested set
			Iterator it1 = testSet.iterator();
			// i is the 1-based rank in p-value order and increases once per entity written.
			int i = 1;
			while(it1.hasNext()) {
				//get the bientity
				BioEntity be = (BioEntity)it1.next();
				
				// The value stays NaN when disease_probs has no row for the gene.
				double dp = Double.NaN;
				//retrieve the disease probability 
				Class.forName("org.gjt.mm.mysql.Driver").newInstance();
				// A new connection is opened and closed for each entity, using the
				// disease-probability database settings.
				Connection conn = DriverManager.getConnection(GlobalProperties.getDPDbUrl(), GlobalProperties.getDPDbUser(), GlobalProperties.getDPDbPassword());
				PreparedStatement s = conn.prepareStatement("select prob from disease_probs where ens = ?");
				s.setString(1, be.getId("ensembl"));
				ResultSet rs = s.executeQuery();
				if(rs.first())
					dp = rs.getDouble("prob");
				conn.close();
				
				out.print(be.getName() + "\t" +
							be.getId("ensembl") + "\t" + dp + "\t" + i++ + "\t");
				
				//iterate over all submodels
				for( int j = 0 ; j < subModels.length ; j++ ){
					int rank = be.getRanking(subModels[j]);
					out.print(rank + "\t");
				}
				out.println();
			}
			out.close();
		}
	}
}
