/*
 * Runs leave-one-out validation over a fixed list of gene sets, skipping any set whose result file
 * already exists. For each gene it loads or trains a Model with several submodels on the other
 * genes, then scores a random test set that contains the left-out gene. It ranks the test set by
 * p-value and by each submodel, looks up a prob value per gene through one shared prepared
 * statement, and writes two tab-separated files per set through stringToFile. Separate static
 * helpers read lists from text files and fetch the genes either side of an Ensembl gene by
 * chromosome position.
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

public class ValidationNew {
	public static void main(String[] args) throws Exception {
		// The arguments are the number of random genes, the directory prefix and the index in the
		// set list to start from.
		validate(new Integer(args[0]),args[1],new Integer(args[2]));
	}

	/**
	 * dir is joined directly to file names, so it must end with a path separator; startAt skips
	 * earlier set names, e.g. 5 starts at "alzheimer".
	 */
	public static void validate(int nrRandom,String dir,int startAt) throws Exception {
		String[] setNames = {"20_random0","20_random1","20_random2","20_random3","20_random4","alzheimer","amyotrophic_lateral_sclerosis","anemia","breast_cancer","cardiomyopathy","cataract","charcot-marie-tooth_disease","colorectal_cancer","deafness","diabetes","dystonia","ehlers-danlos","epilepsy","hemolytic_anemia","ichthyosis","leukemia","lymphoma","mental_retardation","muscular_dystrophy","myopathy","neuropathy","obesity","parkinson","retinitis_pigmentosa","spastic_paraplegia","spinocerebellar_ataxia","usher_syndrome","xeroderma_pigmentosum","zellweger_syndrome"};
		BioEntitySet es = null;
		BioEntitySet leftOutSet = null;
		BioEntity leftOut = null;
		boolean takenFromFile = false;
	
		String species = "homo_sapiens";
		// idType is overwritten when a new model is built with the expression submodel, and the
		// lookup of the left-out gene in a reloaded model uses whatever value it holds then.
		String idType = "ensembl";
		
		Connection connection = null;
		String dbURL = GlobalProperties.getDPDbUrl();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		connection = DriverManager.getConnection(dbURL, GlobalProperties.getDPDbUser(), GlobalProperties.getDPDbPassword());
		// One statement serves every gene of every set and is released only when the connection
		// closes at the end.
		statement = connection.prepareStatement("select prob from disease_probs where ens = ?");
		
		
		for (int k=startAt;k<setNames.length;k++){

			// An existing result file skips the whole set, so rerunning with the same arguments
			// resumes at the first unfinished set.
			File f = new File(dir+"validation_"+ setNames[k] + "_"+nrRandom +"random.txt");
			if (!(f.exists())){
				System.out.println(f.getAbsolutePath()+" does not exist");
				StringBuffer outputBuf = new StringBuffer();
				StringBuffer randomGenesBuf = new StringBuffer();
				// Seven per-run columns, then three groups of ten submodel columns: rank, rank
				// ratio and number of genes scored.
				outputBuf.append("Run\tEnsembl\tPval\tEval\tRank\tAvgRank\tDProb\tGO\tEST\tIpr\tBlast\tKegg\tBIND\tText\tMotif\tCRM\tGeoAtlas\trGO\trEST\trIpr\trBlast\trKegg\trBIND\trText\trMotif\trCRM\trAtlas\tnGO\tnEST\tnIpr\tnBlast\tnKegg\tnBIND\tnText\tnMotif\tnCRM\tnAtlas\n");
				
				System.out.print("Reading "+dir+setNames[k]+".bin ...");
				es = BioEntitySet.deserialize(new File(dir+setNames[k]+".bin"));
				System.out.println(" found "+es.size()+" genes");
				
				// Each gene is left out once and the model trains on the rest, e.g. 20 genes give
				// 20 runs of 19 training genes each.
				for (int i=0;i<es.size();i++)
				{
					
					takenFromFile = false;
					BioEntitySet workingSet = new BioEntitySet();
					for(int j=0;j<es.size();j++){
						if (j != i){
							workingSet.add(es.get(j));
						}
						else {
							leftOut = es.get(j);
						}
					}
					System.out.println("Leaving out gene "+leftOut.getId("ensembl"));
					Model m = null;
					BioEntitySet testSet = null;
					
					f = new File(dir +"model_"+setNames[k] +"_" + nrRandom + "_random_"+leftOut.getId("hugo") + "_" + leftOut.getId("ensembl")+".bin");
					File model10File = new File(dir +"model_"+setNames[k] +"_10_random_"+leftOut.getId("hugo") + "_" + leftOut.getId("ensembl")+".bin");
					File model50File = new File(dir +"model_"+setNames[k] +"_50_random_"+leftOut.getId("hugo") + "_" + leftOut.getId("ensembl")+".bin");
					File model100File = new File(dir +"model_"+setNames[k] +"_100_random_"+leftOut.getId("hugo") + "_" + leftOut.getId("ensembl")+".bin");
					File model200File = new File(dir +"model_"+setNames[k] +"_200_random_"+leftOut.getId("hugo") + "_" + leftOut.getId("ensembl")+".bin");
					
					// An exact match reuses the scored test set as well, and leftOut is swapped
					// for the instance inside that set so its p-values come from the scored
					// object.
					if (f.exists()){
						System.out.println(f.getAbsolutePath()+" already exists -> reading from file");
						m = Model.deserialize(new File (dir +"model_"+setNames[k] +"_" + nrRandom + "_random_"+leftOut.getId("hugo") + "_" + leftOut.getId("ensembl")+".bin"));
						testSet = m.getTestedEntities();
						leftOut = testSet.getById(leftOut.getId(idType),idType);
						takenFromFile = true;
						testSet.resetPvals();
					}
					/* reuse a model trained for another number of random genes (10, 50, 100 or 200) */
					else if (model10File.exists()){
						System.out.println(model10File.getAbsolutePath()+" already exists -> reading from file");
						m = Model.deserialize(model10File);
					}
					else if (model50File.exists()){
						System.out.println(model50File.getAbsolutePath()+" already exists -> reading from file");
						m = Model.deserialize(model50File);
					}
					else if (model100File.exists()){
						System.out.println(model100File.getAbsolutePath()+" already exists -> reading from file");
						m = Model.deserialize(model100File);
					}
					else if (model200File.exists()){
						System.out.println(model200File.getAbsolutePath()+" already exists -> reading from file");
						m = Model.deserialize(model200File);
					}
					else {
						System.out.println(f.getAbsolutePath()+" does not exist");
						// A new model is trained on the working set without the left-out gene, and
						// the submodels are added one after another.
						m = new Model(workingSet,"");
						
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
		
						// Entry 8 is taken from each expression-database list in GlobalProperties,
						// so every one of the six lists needs at least nine entries.
						int index = 8;
						String driver,url,user,password,select;
						driver = (String)GlobalProperties.getExpDbDrivers().get(index);
						url = (String)GlobalProperties.getExpDbUrls().get(index);
						user = (String)GlobalProperties.getExpDbUsers().get(index);
						password = (String)GlobalProperties.getExpDbPasswords().get(index);
						idType = (String)GlobalProperties.getExpDbIdTypes().get(index);
						select = (String)GlobalProperties.getExpDbSelects().get(index);
		
		
						// The password is masked in the log line.
						System.out.println("expression: "+ select+"|"+driver+"|"+url+"|"+user+"|"+"****"+"|"+idType);
		
						GeneralSubModel atlasModel = new ExpressionModel(m,"geo_atlas",driver,url,user,password,idType, select);
						m.addSubModel(atlasModel);
					}
					
					if (!(takenFromFile)){
						// The cast truncates, so file numbers fall in the range 0 to 98.
						int randomNumber = (int)(Math.random()*99);
						
						if (randomNumber < 0 || randomNumber > 99){
							randomNumber = (int)(Math.random()*99);
						}
						File randomSetFile = new File(dir+"randomSets/"+nrRandom+"_random"+randomNumber+".bin");
						testSet = BioEntitySet.deserialize(randomSetFile);
						System.out.println("Random set "+randomSetFile.getName()+ "contains "+testSet.size()+" genes");
						// Dropping the first random gene before adding the left-out one keeps the
						// size as loaded, e.g. 50 stays 50.
						testSet.remove(0);
						testSet.add(leftOut);
						
						System.out.println("Random set contains "+testSet.size()+" genes");
						
						// Before each submodel scores, the identifier type it reads is added to
						// the test set, chosen by comparing the submodel key with class names.
						Iterator it = m.getSubModels().keySet().iterator();
						while (it.hasNext()){
							String smName = (String)it.next();
							SubModel sm = m.getSubModel(smName);
							
							if (smName.equals("selbeto.TextModel") || smName.equals("selbeto.KeggModel")){
								testSet.addIdentifier("entrezgene");
							}
							else if (smName.equals("selbeto.GOModel")){
								testSet.addIdentifier("go");
							}
							else if (smName.equals("selbeto.IprModel")){
								testSet.addIdentifier("interpro");
							}
							
							sm.scoreEntities(testSet);
						}
						m.setTestedEntities(testSet);
					}
					
					// Saving under the nrRandom name means a model reused from another count is
					// found by the exact-match branch on the next run.
					m.serialize(new File(dir +"model_"+setNames[k] +"_" + nrRandom + "_random_"+leftOut.getId("hugo") + "_" + leftOut.getId("ensembl")+".bin"));
		
					//Rank the test set by p-value and record the rank of the left-out gene and of the random genes.
					testSet.sortPval();
					// The rank is the position in p-value order, counting from 1.
					int rank = 1;
					Iterator it = testSet.iterator();
					while (it.hasNext()){
						BioEntity be = (BioEntity)it.next();
						statement.setString(1, be.getId("ensembl"));
						resultSet = statement.executeQuery();
						String prob;
						// A gene with no row in disease_probs gets an empty DProb field.
						if (resultSet.next()){
							prob = resultSet.getString("prob");
						}
						else {
							prob = "";
						}
						if (be.getId("ensembl").equals(leftOut.getId("ensembl"))){
							// The left-out gene fills the seven per-run columns of this run's row.
							outputBuf.append(i+"\t"+leftOut.getId("ensembl")+"\t"+leftOut.getPval(testSet)+"\t"+leftOut.getPvalBonfer(testSet)+"\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\t");
							System.out.println("Run "+i+"\t"+leftOut.getId("ensembl")+"\t"+rank+"\n");
						}
						else {
							// The third field is 1 when the random gene has a non-empty hugo id
							// and 0 otherwise.
							if (be.getId("hugo") != null && !be.getId("hugo").equalsIgnoreCase("")){
								randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t1\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");
							}
							else {
								randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t0\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");
							}
						}
						rank++;
					}
					
					// For each submodel the set is sorted by that submodel, and the left-out
					// gene's ranking under it is appended; the loop stops at the first match.
					Iterator subModelIt = m.getSubModels().keySet().iterator();
					while (subModelIt.hasNext()){
						String sm = (String)subModelIt.next();
						testSet.sort(sm);
						Iterator geneIt = testSet.iterator();
						while (geneIt.hasNext()){
							BioEntity be = (BioEntity)geneIt.next();
							if (be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){
								outputBuf.append(be.getRanking(sm)+"\t");
								break;
							}
						}
					}
				
					Iterator rankRatioIt = m.getSubModels().keySet().iterator();
					while (rankRatioIt.hasNext()){
						String sm = (String)rankRatioIt.next();
						testSet.sort(sm);
						Iterator geneIt = testSet.iterator();
						while (geneIt.hasNext()){
							BioEntity be = (BioEntity)geneIt.next();
							if (be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){
								double rankRatio;
								// The ratio divides the ranking by the number of genes the
								// submodel scored, e.g. ranking 5 of 40 scored gives 0.125; a
								// ranking of -1 is written as -1.0.
								if (be.getRanking(sm) != -1){
									rankRatio = (double)be.getRanking(sm) / testSet.getNrScored(sm);
								}
								else {
									rankRatio = (double)be.getRanking(sm);
								}
								outputBuf.append(rankRatio+"\t");
								break;
							}
						}
					}
					
					// Sorting and searching here only place one count per submodel in the row, in
					// the same submodel order as the two groups before.
					Iterator nrScoredIt = m.getSubModels().keySet().iterator();
					while (nrScoredIt.hasNext()){
						String sm = (String)nrScoredIt.next();
						testSet.sort(sm);
						Iterator geneIt = testSet.iterator();
						while (geneIt.hasNext()){
							BioEntity be = (BioEntity)geneIt.next();
							if (be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){
								outputBuf.append(testSet.getNrScored(sm)+"\t");
								break;
							}
						}
					}
					// Ends the row for this left-out gene.
					outputBuf.append("\n");
				}
				// Both files are written only after every run of the set finishes, so a failure
				// partway through leaves no result file, while the models already saved are reused
				// on the next attempt.
				stringToFile(outputBuf.toString(),dir+"validation_"+ setNames[k] +"_" + nrRandom + "random.txt");
				stringToFile(randomGenesBuf.toString(),dir+"validation_"+ setNames[k] +"_" + nrRandom + "random_testGenesRankings.txt");			
			}//if file does not exist already
		}
		connection.close();
	}

	/**
	 * The file is opened with a plain FileOutputStream, so an existing file at the path is
	 * overwritten.
	 */
	public static File stringToFile(String string, String path) throws Exception {
		File file = new File(path);
		PrintWriter print = new PrintWriter(new FileOutputStream(file));
		print.write(string);
		print.close();
		return file;
	}

	/**
	 * Keeps the second whitespace-separated field of each line. Lines without a second field
	 * throw an exception, which ends reading and returns the list so far. Splitting on single
	 * whitespace characters can leave empty fields, and those are skipped.
	 */
	public static ArrayList arrayListFromMultiColumnFile(String path){

		ArrayList list = new ArrayList();
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			String line = in.readLine();
			while (line != null){
				line = line.trim();
				// The line "ENSG1 TP53" splits into two fields and keeps "TP53", while "a  b"
				// splits into "a", "" and "b" and its empty second field is skipped.
				String[] fields = line.split("\\s");
				// Every line's fields are echoed tab-joined while reading.
				System.out.println(String.join("\t", fields));
				if (!fields[1].equalsIgnoreCase("")){
					list.add(fields[1]);
				}
				line = in.readLine();
			}
			in.close();
		} catch (Exception e) {
			System.err.println("File input error");
		}
		return list;
	}

	/**
	 * Reads every trimmed non-empty line in file order; on any error it prints the trace and
	 * returns the lines read so far.
	 */
	public static ArrayList arrayListFromFile(String path){
		ArrayList list = new ArrayList();
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			String line = in.readLine();
			while (line != null){
				line = line.trim();
				if (!line.equalsIgnoreCase("")){
					list.add(line);
				}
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
	 * Looks up the gene's chromosome and start, then adds up to nrAround genes starting at or
	 * before it, nearest first, followed by up to nrAround genes after it, nearest first, so at
	 * most 2 × nrAround ids are returned.
	 */
	public static ArrayList getGenesAround(String ens, int nrAround) throws Exception{
		// The host can be changed through the ensembl.host system property.
		String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_22_1";
		String dbUser = "anonymous";
		String dbPasswd = "";
		Driver d = (Driver) Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		DriverManager.registerDriver(d);
		Connection conn = DriverManager.getConnection(dbURL,dbUser,dbPasswd);
		Statement stat = conn.createStatement();
		String sql = "select chr_name,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_stable_id=?";
		PreparedStatement geneStat = conn.prepareStatement(sql);
		geneStat.setString(1, ens);
		ResultSet rs = geneStat.executeQuery();
		String chr = null;
		int geneStart = -1;

		// If several rows match, the last one sets the chromosome and start; if none match, chr
		// stays null and geneStart stays -1, and both are put into the queries below as text.
		while (rs.next()){
			chr = rs.getString(1);
			geneStart = rs.getInt(2);
		}
		ArrayList toRet = new ArrayList();
		// Because the left query uses "<=", the gene itself is normally the first id returned.
		String sqlLeft = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start <= "+ geneStart +" and chr_name='"+chr+"' order by gene_chrom_start desc limit "+nrAround;
		String sqlRight = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start >  "+ geneStart +" and chr_name='"+chr+"' order by gene_chrom_start asc limit "+nrAround;
		rs = stat.executeQuery(sqlLeft);
		while (rs.next()){
			toRet.add(rs.getString(1));
		}
		rs = stat.executeQuery(sqlRight);
		while (rs.next()){
			toRet.add(rs.getString(1));
		}
		conn.close();
		// Every collected id is printed before the list is returned.
		Iterator it = toRet.iterator();
		while (it.hasNext()){
			System.out.println(it.next());
		}
		return toRet;
	}
}
