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
 * The class ValidationGO validates the combined ranking of several
 * {@link selbeto.SubModel SubModels} with the leave one out cross
 * validation method on a number of gene sets.
 */
public class ValidationGO {



	public static void main(String[] args) throws Exception {
		//args[0] size of the random sets
		//args[1] directory name where the sets can be found
		//args[2] loop starts at this index

		//e.g. java selbeto.ValidationGO 100 data/ 2
		validate(new Integer(args[0]).intValue(),args[1],new Integer(args[2]).intValue());

	}

	/**
	 * Starting point of the class
	 */
	public static void validate(int nrRandom, String dir, int startAt) throws Exception {
		String species = "homo_sapiens";
		String idType  = "ensembl";
		// startAt indexes this array, e.g. 2 runs only "wnt".
		String[] setNames = new String[]{"notch","egfr","wnt"};
		// The order must match the header: each of the three loops below writes one column per
		// entry, in this order.
		String[] sms = new String[10];
		sms[0] = "selbeto.GOModel";
		sms[1] = "selbeto.SolraRioModel";
		sms[2] = "selbeto.IprModel";
		sms[3] = "selbeto.BlastModel";
		sms[4] = "selbeto.KeggModel";
		sms[5] = "selbeto.BINDModel";
		sms[6] = "selbeto.TextModel";
		sms[7] = "selbeto.MotifModel";
		sms[8] = "selbeto.CisRegModuleModel";
		sms[9] = "selbeto.ExpressionModel_geo_atlas";

		BioEntitySet es = null;
		BioEntitySet leftOutSet = null;
		BioEntity leftOut = null;
		boolean takenFromFile = false;

		Connection connection = null;
		String dbURL = GlobalProperties.getDPDbUrl();
		PreparedStatement probStatement = null;
		ResultSet rs = null;

		Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		connection = DriverManager.getConnection(dbURL, GlobalProperties.getDPDbUser(), GlobalProperties.getDPDbPassword());
		// Prepared once and reused for every gene of every set.
		probStatement = connection.prepareStatement("select prob from disease_probs where ens = ?");

		//for all sets
		for(int k=startAt;k<setNames.length;k++) {
			//take validation file name according to specified set and nr of randoms
			File validationFile = new File(dir+"validation_"+setNames[k]+"_"+nrRandom+"random.txt");

			//skip if already complete
			if(!validationFile.exists()) {
				System.out.println(validationFile.getAbsolutePath()+" does not exist");
				//buffer to keep track of all results for different models;
				StringBuffer outputBuf = new StringBuffer();
				//buffer to keep track of rankings for random genes;
				StringBuffer randomGenesBuf = new StringBuffer();
				//set up the header of the output file
				outputBuf.append("Run\tEnsembl\tPval\tEval\tRank\tAvgRank\tDProb\tGO\tEST\tIpr\tBlast\tKegg\tBIND\tText\tMotif\tCRM\tGeoAtlas\trGO\trEST\trIpr\trBlast\trKegg\trBIND\trText\trMotif\trCRM\trAtlas\tnGO\tnEST\tnIpr\tnBlast\tnKegg\tnBIND\tnText\tnMotif\tnCRM\tnAtlas" +"\n");
				System.out.print("Reading "+dir+setNames[k]+".bin ...");
				//open the file with the specific set
				es = BioEntitySet.deserialize(new File(dir+setNames[k]+".bin"));
				System.out.println(" found "+es.size()+" genes");
				for(int i=0;i<es.size();i++) {
					// Reset for each gene so a model loaded for the previous gene does not
					// suppress scoring.
					takenFromFile = false;
					BioEntitySet workingSet = new BioEntitySet();
					//make a set without the ith gene
					for(int j=0;j<es.size();j++) {
						// The working set holds every gene but the i-th, so it has es.size() - 1
						// genes.
						if(j!=i)workingSet.add(es.get(j));
						else leftOut = es.get(j);
					}
					System.out.println("Leaving out gene "+leftOut.getId("ensembl"));
					Model model = null;
					BioEntitySet testSet = null;

					//we assume that when a model starting with file_leftOut.hugo_leftOut.ensembleId
					//exists it contains a SubModel for each of Go, EST,... and has scored
					//all entities in the candidate set. Nr of randoms only specifies the nr of entities that was in the candidate
					//set and is used to specify which candidate set or model should be called in the name of the validation files

					validationFile = new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
					//fall back to models built for other candidate set sizes
					File model10File = new File(dir+"model_"+setNames[k]+"_10_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
					File model50File = new File(dir+"model_"+setNames[k]+"_50_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
					File model100File = new File(dir+"model_"+setNames[k]+"_100_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
					File model200File = new File(dir+"model_"+setNames[k]+"_200_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");

					//if the model file for this set size exists the model
					//contains the scored set
					if(validationFile.exists()) {
						System.out.println(validationFile.getAbsolutePath()+" already exists -> reading from file");
						model = Model.deserialize(new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin"));
						testSet = model.getTestedEntities();
						// Replaces leftOut with the entity held in the loaded set, so the p-value
						// and rank lookups below read the stored scores rather than the copy from
						// es.
						leftOut = testSet.getById(leftOut.getId(idType), idType);
						// A model stored under the current set size already holds a scored
						// candidate set, so scoring is skipped for this gene.
						takenFromFile = true;
						testSet.resetPvals();
						testSet.resetPvals();
					}
					else if(model10File.exists()) {
						System.out.println(model10File.getAbsolutePath()+" already exists -> reading from file");
						model = Model.deserialize(model10File);
					}
					else if(model50File.exists()) {
						System.out.println(model50File.getAbsolutePath()+" already exists -> reading from file");
						model = Model.deserialize(model50File);
					}
					else if(model100File.exists()) {
						System.out.println(model100File.getAbsolutePath()+" already exists -> reading from file");
						model = Model.deserialize(model100File);
					}
					else if(model200File.exists()) {
						System.out.println(model200File.getAbsolutePath()+" already exists -> reading from file");
						model = Model.deserialize(model200File);
					}
					else {
						System.out.println(validationFile.getAbsolutePath()+" does not exist");
						//no stored model, so build a new one on the working set
						model = new Model(workingSet,"");
						//build the different sub models
						GeneralSubModel sm = new GOModel(model);
						model.addSubModel(sm);
						sm = new SolraRioModel(model);
						model.addSubModel(sm);
						sm = new IprModel(model);
						model.addSubModel(sm);
						sm = new BlastModel(model);
						model.addSubModel(sm);
						sm = new KeggModel(model);
						model.addSubModel(sm);
						sm = new BINDModel(model);
						model.addSubModel(sm);
						sm = new TextModel(model);
						model.addSubModel(sm);
						sm = new MotifModel(model);
						model.addSubModel(sm);
						sm = new CisRegModuleModel(model);
						model.addSubModel(sm);
						//get data for geo/atlas model
						int index = 8;//for geo_atlas
						// Index 8 must point at the geo_atlas entry in every one of these parallel
						// property lists.
						String driver = (String) GlobalProperties.getExpDbDrivers().get(index);
						String url = (String) GlobalProperties.getExpDbUrls().get(index);
						String user = (String) GlobalProperties.getExpDbUsers().get(index);
						String password = (String) GlobalProperties.getExpDbPasswords().get(index);
						// This also replaces idType for later genes, and the loaded-model branch
						// uses it to find the left-out gene.
						idType = (String) GlobalProperties.getExpDbIdTypes().get(index);
						String select = (String) GlobalProperties.getExpDbSelects().get(index);
						System.out.println("expression: "+select+"|"+driver+"|"+url+"|"+user+"|"+password+"|"+idType);
						sm = new ExpressionModel(model,"geo_atlas",driver,url,user,password,idType,select);
						model.addSubModel(sm);
					}
					//if we didn't load a complete model then we still need to score
					if(!takenFromFile) {
						//pick a stored random candidate set and put the left out gene in it
						int randomNumber = (int)(Math.random() * 99.0);
						if(randomNumber<0 || randomNumber>99) randomNumber = (int)(Math.random() * 99.0);
						File randomSetFile = new File(dir+"randomSets/"+nrRandom+"_random"+randomNumber+".bin");
						testSet = BioEntitySet.deserialize(randomSetFile);
						System.out.println("Random set "+randomSetFile.getName()+"contains "+testSet.size()+" genes");
						// Dropping one stored gene before adding the left-out gene keeps the
						// candidate set at its stored size, e.g. 100 stays 100.
						testSet.remove(0);
						testSet.add(leftOut);
						System.out.println("Random set contains "+testSet.size()+" genes");
						Iterator it = model.getSubModels().keySet().iterator();
						while(it.hasNext()) {
							String smName = (String) it.next();
							SubModel sm = model.getSubModel(smName);
							//add the identifiers the submodel needs before scoring
							if(smName.equals("selbeto.TextModel") || smName.equals("selbeto.KeggModel")) testSet.addIdentifier("entrezgene");
							else if(smName.equals("selbeto.GOModel")) testSet.addIdentifier("go");
							else if(smName.equals("selbeto.IprModel")) testSet.addIdentifier("interpro");
							sm.scoreEntities(testSet);
						}
						model.setTestedEntities(testSet);
					}
					// Always saved under the nrRandom name, even when loaded from another size, so
					// the next run takes the first branch and reads the scored set back.
					model.serialize(new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin"));
					testSet.sortPval();

					// Ranks start at 1 and follow the order left by sortPval.
					int rank = 1;
					Iterator it = testSet.iterator();
					String prob;
					String ens;
					BioEntity be;
					//walk the set in p-value order and write each gene's rank to the output buffers
					while(it.hasNext()) {
						be = (BioEntity) it.next();
						ens = be.getId("ensembl");
						probStatement.setString(1, ens);
						rs = probStatement.executeQuery();
						// Genes with no row in disease_probs get an empty DProb cell.
						if (rs.next()){
							prob = rs.getString("prob");
						} else {
							prob = "";
						}

						// Writes the first seven columns of the run line; the trailing tab lets
						// the per-submodel columns follow on the same line.
						if(be.getId("ensembl").equals(leftOut.getId("ensembl"))) {
							outputBuf.append(i+"\t"+leftOut.getId("ensembl")+"\t"+leftOut.getPval(testSet)+"\t"+leftOut.getPvalBonfer(testSet)+"\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\t");
							System.out.println("Run "+i+"\t"+leftOut.getId("ensembl")+"\t"+rank+"\n");
						}
						else {
							//keep track of ranks of all others
							if(!(be.getId("hugo")==null) && !be.getId("hugo").equalsIgnoreCase("")) randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t1\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");
							else randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t0\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");
						}
						rank++;
					}

					//next write all ranks for this gene to the file
					for(int smIndex=0; smIndex<sms.length; smIndex++) {
						String sm = sms[smIndex];
						testSet.sort(sm);
						Iterator it1 = testSet.iterator();
						while(it1.hasNext()) {
							be = (BioEntity) it1.next();
							if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())) {
								outputBuf.append(be.getRanking(sm)+"\t");
								break;
							}
						}
					}
					//write normalized ranks for this gene to file
					for(int smIndex=0; smIndex<sms.length; smIndex++) {
						String sm = sms[smIndex];
						testSet.sort(sm);
						Iterator it1 = testSet.iterator();
						be = null;
						while(it1.hasNext()) {
							be = (BioEntity) it1.next();
							if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){
								double rankRatio = 0;
								// A ranking of -1 is written unchanged; otherwise the rank is
								// divided by the number of genes that submodel scored, e.g. rank 5
								// of 20 gives 0.25.
								if(be.getRanking(sm)!=-1)rankRatio = (double)be.getRanking(sm)/(double)testSet.getNrScored(sm);
								else rankRatio = be.getRanking(sm);
								outputBuf.append(rankRatio+"\t");
								break;
							}
						}
					}
					//nr of genes scored by each submodel to file
					for(int smIndex=0; smIndex<sms.length; smIndex++) {
						String sm = sms[smIndex];
						testSet.sort(sm);
						Iterator it1 = testSet.iterator();
						while(it1.hasNext()) {
							be = (BioEntity) it1.next();
							if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())) {
								outputBuf.append(testSet.getNrScored(sm)+"\t");
								break;
							}
						}
					}
					outputBuf.append("\n");
				}

				// Written only after all genes of the set, so an interrupted run leaves no
				// validation file and the set is redone, reusing the saved models.
				stringToFile(outputBuf.toString(),dir+"validation_"+setNames[k]+"_"+nrRandom+"random.txt");
				stringToFile(randomGenesBuf.toString(),dir+"validation_"+setNames[k]+"_"+nrRandom+"random_testGenesRankings.txt");
			}
		}
		connection.close();
	}

	/**
	 * Writes the specified <tt>String</tt> to a
	 * <tt>File</tt>
	 * @param string a String that contains the text which should be written to the
	 * <tt>File</tt>
	 * @param path the path of the <tt>File</tt>
	 * @return the written <tt>File</tt>
	 */
	public static File stringToFile(String string, String path) throws Exception{

		// An existing file at this path is overwritten.
		File file	= new File(path);

		// Create file
		PrintWriter print = new PrintWriter(new FileOutputStream(file));
		print.write(string);
		print.close();
		return file;
	}

	/**
	 * Reads a multi column file and stores all non-empty cells of the second
	 * column in an <tt>ArrayList</tt>
	 * @param path the path to the multi column file
	 * @return ArrayList the second column of the file, loaded into an arraylist
	 */
	public static ArrayList arrayListFromMultiColumnFile(String path){
		ArrayList list = new ArrayList();
		String line;
		try{

			BufferedReader in = new BufferedReader(new FileReader(path));
			line = in.readLine();
			String[] fields;
			while(line!=null){
				line = line.trim();
				// Splits on each single whitespace character, so consecutive spaces yield empty
				// cells, which are skipped below.
				fields = line.split("\\s");
				// A line without a second cell throws below; the catch ends reading and the
				// entries gathered so far are returned.
				System.out.println(String.join("\t", fields));
				if(!fields[1].equalsIgnoreCase("")) list.add(fields[1]);
				line = in.readLine();
			}
			in.close();
		}
		catch(Exception e){System.err.println("File input error");}

		// Empty when the file cannot be opened.
		return list;
	}

	/**
	 * Reads a file and stores all non-empty lines in an <tt>ArrayList</tt>. Each <tt>String</tt>
	 * in the <tt>ArrayList</tt> is stripped from whitespaces at the beginning and end.
	 * @param path the path to the file
	 * @return ArrayList
	 */
	public static ArrayList arrayListFromFile(String path){
		ArrayList list = new ArrayList();
		String line;
		try{
			BufferedReader in = new BufferedReader(new FileReader(path));
			line = in.readLine();
			while(line!=null){
				line = line.trim();
				if(!line.equalsIgnoreCase("")) list.add(line);
				line = in.readLine();
			}
			in.close();
		}
		catch(Exception e){
			System.err.println("File input error");
			e.printStackTrace();
		}
		// Holds whatever was read before any error.
		return list;
	}

	/**
	 * Returns genes that are nearby a gene, given its unique
	 * Ensembl id
	 * @param ens the unique ensembl id of the gene
	 * @param nrAround the number of genes to be taken on each side
	 * (e.g. 3 returns the genes starting at or before the gene and the three following genes)
	 * @return ArrayList of Strings that are Ensembl id's
	 * @throws Exception
	 */
	public static ArrayList getGenesAround(String ens, int nrAround) throws Exception{

		//connect to mart
		String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_22_1";
		String dbUser = "anonymous";
		String dbPasswd = "";

		Driver driver = (Driver) Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		DriverManager.registerDriver(driver);

		Connection conn = DriverManager.getConnection(dbURL,dbUser,dbPasswd);

		Statement stat = conn.createStatement();

		//select chromosome and start position of the gene
		PreparedStatement geneStat = conn.prepareStatement("select chr_name,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_stable_id=?");
		geneStat.setString(1, ens);
		ResultSet rs = geneStat.executeQuery();
		String chr=null;
		int geneStart = -1;
		// If several rows match, the last one wins; with none, chr stays null and geneStart stays
		// -1.
		while (rs.next()) {
			chr = rs.getString(1);
			geneStart = rs.getInt(2);
		}

		ArrayList toRet = new ArrayList();
		//make sqlStrings
		String sqlLeft = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start <= "+geneStart+" and chr_name='"+chr+"' order by gene_chrom_start desc limit "+nrAround;
		String sqlRight = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start >  "+geneStart+" and chr_name='"+chr+"' order by gene_chrom_start asc limit "+nrAround;
		rs = stat.executeQuery(sqlLeft);
		//add preceding genes to arraylist
		while (rs.next()) {
			toRet.add(rs.getString(1));
		}
		rs = stat.executeQuery(sqlRight);
		//add following genes to arraylist
		while (rs.next()) {
			toRet.add(rs.getString(1));
		}

		//  Print out
		conn.close();
		Iterator it = toRet.iterator();
		while(it.hasNext()) System.out.println(it.next());
		return toRet;
	}

}
