/*
 * Runs a leave-one-out validation for three gene sets and writes tab-separated result files. For
 * each gene in a set, a model is loaded from disk or trained on the other genes, and that gene is
 * scored inside a random background test set. Results are then ranked by p-value and per submodel.
 * A single database connection and prepared statement supply a disease probability for every
 * ranked gene, and both stay open until all sets are finished. The remaining static helpers read
 * list files, write a string to a file, and query neighbouring genes by chromosome position.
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
import java.util.Iterator;

public class ValidationRev  {
    public static void main(String[] args) throws Exception{

    	// Arguments in order are the number of random genes, the working directory and the index
    	// of the first set to process. The directory is joined to file names as plain text, so it
    	// must end with a path separator.
    	ValidationRev.validate(new Integer(args[0]).intValue(), args[1], new Integer(args[2]).intValue());
    }


	public static void validate(int nrRandom,String dir,int startAt) throws Exception{

		String species = "homo_sapiens";
		String idType ="ensembl";

		// Each name selects the input file dir+name+".bin" and is part of every model and result
		// file name for that set.
		String[] setNames = {"notch","egfr","wnt"};
		// These fully qualified names are the keys passed to sort and getRanking. Their order sets
		// the order of the per-submodel ranking, ratio and count columns.
		String[] sms = new String[10];
		sms[0] = "selbeto.GOModel" ;
		sms[1] = "selbeto.SolraRioModel";
		sms[2] = "selbeto.IprModel";
		sms[3] = "selbeto.BlastModel";
		sms[4] = "selbeto.KeggModel";
		sms[5] = "selbeto.BINDModel2";
		sms[6] = "selbeto.TextModel";
		sms[7] = "selbeto.Motif28Model";
		sms[8] = "selbeto.CisRegModule28Model";
		sms[9] = "selbeto.ExpressionModel2_geo_atlas";

		BioEntitySet es = null;

		BioEntitySet leftOutSet = null;
		BioEntity leftOut = null;



		boolean takenFromFile = false;

		/**
		 * Database connection
		 */
		Connection connection = null; //connection to database
		String dbURL = GlobalProperties.getDPDbUrl();

		PreparedStatement s = null;
		ResultSet rs = null;
		Class.forName("org.gjt.mm.mysql.Driver").newInstance(); // registers the MySQL JDBC driver
		connection = DriverManager.getConnection(dbURL, GlobalProperties.getDPDbUser(), GlobalProperties.getDPDbPassword());
		// The statement is prepared once and reused for every ranked gene of every set.
		s = connection.prepareStatement("select prob from disease_probs where ens = ?");

		// Sets before startAt are skipped. A set whose result file already exists is also skipped,
		// so a rerun resumes with the unfinished sets.
		for(int k = startAt; k < setNames.length; k++){

			File f = new File(dir+"validation_lmotext_"+setNames[k]+"_"+nrRandom+"random.txt");


			if( f.exists()) {
				continue;
			}else
				System.out.println(f.getAbsolutePath() + " does not exist");



			StringBuffer outputBuf = new StringBuffer();
			StringBuffer randomGenesBuf = new StringBuffer();
			outputBuf.append("Run\t" +
								"Ensembl\t" +
								"Pval\t" +
								"Eval\t" +
								"Rank\t" +
								"AvgRank\t" +
								"DProb\t" +
								"GO\t" +
								"EST\t" +
								"Ipr\t" +
								"Blast\t" +
								"Kegg\t" +
								"BIND\t" +
								"Text\t" +
								"Motif\t" +
								"CRM\t" +
								"GeoAtlas\t" +
								"rGO\t" +
								"rEST\t" +
								"rIpr\t" +
								"rBlast\t" +
								"rKegg\t" +
								"rBIND\t" +
								"rText\t" +
								"rMotif\t" +
								"rCRM\t" +
								"rAtlas\t" +
								"nGO\t" +
								"nEST\t" +
								"nIpr\t" +
								"nBlast\t" +
								"nKegg\t" +
								"nBIND\t" +
								"nText\t" +
								"nMotif\t" +
								"nCRM\t" +
								"nAtlas\n"
								);


			System.out.print("Reading "+dir+setNames[k]+".bin ...");
			es = BioEntitySet.deserialize(new File(dir+setNames[k]+".bin"));
			System.out.println(" found "+es.size()+" genes");




			// Gene i is kept out of the working set and recorded as leftOut. It is the one gene
			// looked up in every ranking below.
			for(int i=0; i < es.size(); i++){

				takenFromFile = false;

				BioEntitySet workingSet = new BioEntitySet();
				for(int j=0; j < es.size(); j++){
					if( j != i){
						workingSet.add(es.get(j));
					}else{
						leftOut = es.get(j);
					}
				}

				System.out.println("Leaving out gene "+leftOut.getId("ensembl"));

				Model m = null;
				BioEntitySet testSet = null;

				// fall back to models built with a different number of random genes
				f = new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo") +"_"+leftOut.getId("ensembl")+".bin");
				// These fallbacks are tried in the order 10, 50, 100, 200, and only when the file
				// for nrRandom is missing. A fallback model keeps takenFromFile false, so it is
				// scored on a new random set.
				File model10File = new File(dir+"model_"+setNames[k]+"_10_random_"+leftOut.getId("hugo") +"_"+leftOut.getId("ensembl")+".bin");
				File model50File = new File(dir+"model_"+setNames[k]+"_50_random_"+leftOut.getId("hugo") +"_"+leftOut.getId("ensembl")+".bin");
				File model100File = new File(dir+"model_"+setNames[k]+"_100_random_"+leftOut.getId("hugo") +"_"+leftOut.getId("ensembl")+".bin");
				File model200File = new File(dir+"model_"+setNames[k]+"_200_random_"+leftOut.getId("hugo") +"_"+leftOut.getId("ensembl")+".bin");

				if(f.exists()){
					System.out.println(f.getAbsolutePath()+" already exists -> reading from file");
					m = Model.deserialize(new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo") +"_"+leftOut.getId("ensembl")+".bin"));

					testSet = m.getTestedEntities();

 					// This swaps in the instance held by the stored test set, so that the p-value
 					// and ranking lookups below read that set's scores.
 					leftOut = testSet.getById(leftOut.getId(idType), idType);
					takenFromFile = true;
					testSet.resetPvals();

					String LOMod  = "selbeto.Motif28Model";

					// A stored model with a Motif28 submodel has it replaced and rescored on the
					// stored test set. Its old scores and rankings are cleared first.
					if(m.getSubModels().containsKey(LOMod) ){
						m.removeSubModel(LOMod);
						testSet.resetScoresFor(LOMod);
						testSet.resetRankingsFor(LOMod);

						GeneralSubModel motif28 = new Motif28Model(m);
						m.addSubModel(motif28);
						m.getSubModel("selbeto.Motif28Model").scoreEntities(testSet);
					}

					testSet.resetPvals();

				}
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
				else{
					System.out.println(f.getAbsolutePath()+" does not exist");
					// Only a newly built model gets the ten submodels added below, and it is
					// trained on every gene of the set except the left-out one.
					m =  new Model(workingSet, "");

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

				GeneralSubModel bindModel = new BINDModel2(m);
				m.addSubModel(bindModel);

				GeneralSubModel textModel = new TextModel(m);
				m.addSubModel(textModel);

				GeneralSubModel motifModel = new Motif28Model(m);
				m.addSubModel(motifModel);

				GeneralSubModel crmModel = new CisRegModule28Model(m);
				m.addSubModel(crmModel);

				// Index 8 selects the same position from each expression database list. The value
				// read into idType is kept, and the getById lookup in later iterations uses it.
				int index = 8;
				String driver = (String)GlobalProperties.getExpDbDrivers().get(index);
				String url = (String) GlobalProperties.getExpDbUrls().get(index);
				String user = (String) GlobalProperties.getExpDbUsers().get(index);
				String password = (String) GlobalProperties.getExpDbPasswords().get(index);
				idType = (String) GlobalProperties.getExpDbIdTypes().get(index);
				String select = (String) GlobalProperties.getExpDbSelects().get(index);

				System.out.println("expression: "+select+"|"+driver+"|"+url+"|"+user+"|****|"+idType);
				GeneralSubModel atlasModel = new ExpressionModel2(m,"geo_atlas",driver,url,user,password,idType,select);
				m.addSubModel(atlasModel);


				}

				if(!takenFromFile){
					//Select a random set
					int randomNumber = (int) (Math.random() * 99);
					if( randomNumber < 0 || randomNumber > 99){
						randomNumber = (int) (Math.random() * 99);

					}

					File randomSetFile = new File(dir+"randomSets/"+nrRandom+"_random"+randomNumber+".bin");
					testSet = BioEntitySet.deserialize(randomSetFile);
					System.out.println("Random set "+randomSetFile.getName()+"contains "+testSet.size()+" genes");


					//Change the random randomSet to contain current test gene (leftOut gene)
					testSet.remove(0);
					testSet.add(leftOut);

					System.out.println("Random set contains "+testSet.size()+" genes");
									//Score on particular random testSet
					Iterator it = m.getSubModels().keySet().iterator();
					while(it.hasNext()){
						String smName = (String) it.next();
						SubModel sm = m.getSubModel(smName);
						// Before these submodels score, the test set gets entrezgene, go or
						// interpro identifiers added.
						if( smName.equals("selbeto.TextModel") || smName.equals("selbeto.KeggModel") ){
							testSet.addIdentifier("entrezgene");
						}else if ( smName.equals("selbeto.GOModel")){
							testSet.addIdentifier("go");
						}else if ( smName.equals("selbeto.IprModel")){
							testSet.addIdentifier("interpro");
						}
						sm.scoreEntities(testSet);
					}
					m.setTestedEntities(testSet);
				}

				// The "model_LMOText_" prefix differs from the "model_" + set name pattern read
				// above, so saved models never replace the inputs.
				m.serialize(new File(dir+"model_LMOText_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo") +"_"+leftOut.getId("ensembl")+".bin"));

				// After sorting by p-value, the first entity gets rank 1 and the rank goes up by
				// one for each entity that follows.
				testSet.sortPval();
				int rank = 1;

				Iterator it = testSet.iterator();
				while (it.hasNext()){

					BioEntity be = (BioEntity) it.next();

					s.setString(1, be.getId("ensembl"));
					rs = s.executeQuery();
					String prob = null;

					// A gene with no disease_probs row gets an empty DProb field.
					if(rs.next()){
						prob = rs.getString("prob");
					}else{
						prob = "";
					}

					if( be.getId("ensembl").equals(leftOut.getId("ensembl"))){
						// This writes the first seven columns of the run row: run index, id,
						// p-value, Bonferroni value, p-value rank, average rank and disease
						// probability.
						outputBuf.append(i + "\t"+
										leftOut.getId("ensembl")+ "\t" +
										leftOut.getPval(testSet)+ "\t"+
										leftOut.getPvalBonfer(testSet)+ "\t"+
										rank+ "\t"+
										be.getAvgRank()+ "\t"+
										prob+"\t");
						System.out.println("Run "+i+"\t"+leftOut.getId("ensembl") + "\t" + rank + "\n");

					}else{
						// The third column is 0 when the gene has no hugo id and 1 otherwise.
						if( be.getId("hugo") == null || be.getId("hugo").equalsIgnoreCase("")){
							randomGenesBuf.append(
									be.getId("ensembl")+
									"\t"+
									be.getId("hugo")+
									"\t"+
									0 + "\t"+
									rank + "\t"+

									be.getAvgRank() + "\t"+

									prob+"\n");

						}
						else {
							randomGenesBuf.append(
									be.getId("ensembl")+
									"\t"+
									be.getId("hugo")+
									"\t"+
									1 + "\t"+
									rank + "\t"+

									be.getAvgRank() + "\t"+

									prob+"\n");
						}
					}
					rank++;
				}

				// Three passes over the submodels each append one column per submodel: the ranking
				// under the plain name, the ranking ratio under "r" and the scored count under
				// "n". A submodel whose sorted set holds no matching id appends nothing, so the
				// later columns shift.
				for(int a=0; a < sms.length; a++){

						String sm = sms[a];
						testSet.sort(sm);
						Iterator it1 = testSet.iterator();

						while(it1.hasNext()){
							BioEntity be = (BioEntity) it1.next();
							if( be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim()) ){
								outputBuf.append(be.getRanking(sm) + "\t");
								break;
							}
						}
				}

				for(int a = 0; a < sms.length;a++){


						String sm = sms[a];
						testSet.sort(sm);
						Iterator it1 = testSet.iterator();

						while(it1.hasNext()){
							BioEntity be = (BioEntity) it1.next();
							if( be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim()) ){
								double rankRatio = 0;

								// The ratio is the ranking divided by the number of entities that
								// submodel scored. For example, ranking 5 of 20 gives 0.25, and a
								// ranking of -1 is written as -1.0.
								if(be.getRanking(sm) != -1)
									rankRatio = (double) be.getRanking(sm) / testSet.getNrScored(sm);
								else
									rankRatio = be.getRanking(sm);

								outputBuf.append( rankRatio + "\t");

								break;
							}
						}
				}


				for(int a = 0; a < sms.length;a++){
						String sm = sms[a];

						testSet.sort(sm);
						Iterator it1 = testSet.iterator();

						while(it1.hasNext()){

							BioEntity be = (BioEntity) it1.next();
							if( be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim()) ){
								outputBuf.append(testSet.getNrScored(sm) + "\t");
								break;
							}
						}
				}

				outputBuf.append("\n");

				}

				// Both files are written only after every gene of the set has run. The first file
				// is also the marker that makes a rerun skip this set.
				stringToFile(outputBuf.toString(),dir+"validation_lmotext_"+setNames[k]+"_"+nrRandom+"random.txt");
				stringToFile(randomGenesBuf.toString(),dir+"validation_lmotext_"+setNames[k]+"_"+nrRandom+"random_testGenesRankings.txt");


			}
		connection.close();
	}

		/**
		 * Any existing file at the path is replaced, and the string is written without adding a
		 * trailing newline.
		 */
		public static File stringToFile(String string, String path) throws Exception{

		File file = new File(path);
		PrintWriter print = new PrintWriter(new FileOutputStream(file));

		print.write(string);
		print.close();
		return file;
	}

	/**
	 * Collects the second whitespace-separated field of each trimmed line, leaving out empty ones.
	 * A line without a second field throws inside the try, and the entries read before it are
	 * returned.
	 */
	public static ArrayList arrayListFromMultiColumnFile(String path){

		ArrayList list = new ArrayList();

		try{
			BufferedReader in = new BufferedReader(new FileReader(path) );
			String line;

			for(line=in.readLine(); line!=null; line = in.readLine()){
				line = line.trim();
				// The split is on single whitespace characters, so a run of spaces gives empty
				// fields. For example, "a  b" gives "a", "", "b", and that line adds nothing
				// because its second field is empty.
				String[] fields = line.split("\\s");

				System.out.println(String.join("\t", fields));
					if(!fields[1].equalsIgnoreCase("")){
						list.add(fields[1]);
					}

			}
			in.close();
		}catch(Exception e){
			System.err.println ("File input error");
		}
		return list;
	}

	/**
	 * Returns each trimmed, non-empty line in file order. On a read error it prints the trace and
	 * returns the lines read up to that point.
	 */
	public static ArrayList arrayListFromFile(String path){

		ArrayList list = new ArrayList();

		try{
			BufferedReader in = new BufferedReader(new FileReader(path) );
			String line;

			for(line=in.readLine(); line!=null; line = in.readLine()){
				line = line.trim();

				if(!line.equalsIgnoreCase("")){
						list.add(line);
					}

			}
			in.close();
		}catch(Exception e){
			System.err.println ("File input error");
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * Looks up the chromosome and start of the given gene, then returns up to nrAround gene ids
	 * starting at or before it, nearest first, followed by up to nrAround ids after it, nearest
	 * first.
	 */
	public static ArrayList getGenesAround(String ens, int nrAround) throws Exception{

		// The host comes from the ensembl.host system property, which defaults to the public
		// Ensembl server.
		String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_22_1";
		String dbUser = "anonymous";
		String dbPasswd = "";

		Driver d = (Driver) Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		DriverManager.registerDriver(d);

		Connection conn = DriverManager.getConnection(dbURL,dbUser,dbPasswd);
		PreparedStatement stat = conn.prepareStatement("select chr_name,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_stable_id=?");
		stat.setString(1, ens);

		ResultSet rs = stat.executeQuery();

		String chr = null;
		int geneStart = -1;
		// When several rows match, the last one read sets chr and geneStart. When none match, chr
		// stays null and geneStart stays -1.
		while (rs.next()){
			chr = rs.getString(1);
			geneStart = rs.getInt(2);
		}

		ArrayList toRet = new ArrayList();

		// Because of "<=", the queried gene itself is among the left results. For example, with
		// nrAround 3 the list holds the gene, its two predecessors and its three successors.
		String sqlLeft = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start <= "+geneStart+" and chr_name=? order by gene_chrom_start desc limit "+nrAround;
		String sqlRight = "select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start >  "+geneStart+" and chr_name=? order by gene_chrom_start asc limit "+nrAround;


		stat = conn.prepareStatement(sqlLeft);
		stat.setString(1, chr);
		rs = stat.executeQuery();

		while(rs.next()){
			toRet.add(rs.getString(1));
		}

		stat = conn.prepareStatement(sqlRight);
		stat.setString(1, chr);
		rs = stat.executeQuery();

		while(rs.next()){
			toRet.add(rs.getString(1));
		}

		conn.close();
		Iterator it = toRet.iterator();

		while (it.hasNext()){
			System.out.println(it.next());
		}

		return toRet;

	}
}
