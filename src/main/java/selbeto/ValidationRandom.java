/*
 * Runs leave-one-out validation of a gene ranking model against random gene sets and writes the
 * results as tab-separated tables. For each gene set file, each gene in turn is left out, and a
 * Model with ten submodels is either trained on the other genes or read from a cached model file.
 * The left-out gene is placed into a random test set, every submodel scores that set, and the
 * gene's p-value rank and per-submodel ranks are recorded. A single database connection and
 * prepared statement, opened once in validate, look up a disease probability for every ranked
 * gene. Helper methods write a string to a file, read lists from text files and fetch genes near a
 * given gene.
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

		public class ValidationRandom{
		
			public static void main(String[] args) throws Exception{
				// Arguments are, in order, the random set size, a directory prefix and the index
				// of the first set name to process. The prefix is joined to file names with no
				// separator, so it needs its own trailing separator.
				validate(new Integer(args[0]).intValue(),args[1],new Integer(args[2]).intValue());
			}
			
			
			/**
			 * Sets before startAt are skipped, and so is any set whose output file already exists,
			 * so a rerun only does the sets that are not finished.
			 */
			public static void validate(int nrRandom, String dir, int startAt) throws Exception{
				String species="homo_sapiens";
				String idType="ensembl";
				String[] setNames={"20_random0","20_random1","20_random2","20_random3","20_random4","20_random5","20_random6","20_random7","20_random8","20_random9"};
				String[] sms={"selbeto.GOModel","selbeto.SolraRioModel","selbeto.IprModel","selbeto.BlastModel","selbeto.KeggModel","selbeto.BINDModel2","selbeto.TextModel","selbeto.Motif28Model","selbeto.CisRegModule28Model","selbeto.ExpressionModel2_geo_atlas"};
				BioEntitySet es=null;
				BioEntitySet leftOutSet=null;
				BioEntity leftOut=null;
				boolean takenFromFile=false;
				Connection connection=null;
				String dbURL = GlobalProperties.getDPDbUrl();
				PreparedStatement s=null;
				ResultSet rs=null;
				// Loads the MySQL driver class before DriverManager is asked for a connection.
				Class.forName("org.gjt.mm.mysql.Driver").newInstance();
				connection = DriverManager.getConnection(dbURL, GlobalProperties.getDPDbUser(), GlobalProperties.getDPDbPassword());
				// This one statement is reused for every ranked gene of every set, and the
				// connection is closed only after the last set.
				s=connection.prepareStatement("select prob from disease_probs where ens =?");
				for(int k=startAt;k<setNames.length;k++){
					File f=new File(dir+"validation_rev_"+setNames[k]+"_"+nrRandom+"random.txt");
					if(!f.exists()){
						System.out.println(f.getAbsolutePath()+" does not exist");
						StringBuffer outputBuf=new StringBuffer();
						StringBuffer randomGenesBuf=new StringBuffer();
						// After the seven leading columns come three groups of ten columns: raw
						// rank, rank ratio and number scored. Each group follows the order of sms,
						// and the three loops further down append values in that same order.
						outputBuf.append("Run\tEnsembl\tPval\tEval\tRank\tAvgRank\tDProb\tGO\tEST\tIpr\tBlast\tKegg\tBIND\tText\tMotif\tCRM\tGeoAtlas\trGO\trEST\trIpr\trBlast\trKegg\trBIND\trText\trMotif\trCRM\trAtlas\tnGO\tnEST\tnIpr\tnBlast\tnKegg\tnBIND\tnText\tnMotif\tnCRM\tnAtlas\n");
						System.out.print("Reading "+dir+setNames[k]+".bin ...");
						es=BioEntitySet.deserialize(new File(dir+setNames[k]+".bin"));
						System.out.println(" found "+es.size()+" genes");
						for(int i=0;i<es.size();i++){
							// leave-one-out: train on all genes but the i-th one
							takenFromFile=false;
							BioEntitySet workingSet=new BioEntitySet();
							// With 20 genes and i=3, workingSet gets the other 19 genes and
							// leftOut becomes the fourth gene.
							for(int j=0;j<es.size();j++)
								if(j!=i)
									workingSet.add(es.get(j));
								else leftOut=es.get(j);
							System.out.println("Leaving out gene "+leftOut.getId("ensembl"));	
							Model m=null;
							BioEntitySet testSet=null;
							
							File model10File,model50File,model100File,model200File;
							// f is this run's cached model; the others are models saved for
							// other random set sizes.
							f=new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
							model10File=new File(dir+"model_"+setNames[k]+"_10_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
							model50File=new File(dir+"model_"+setNames[k]+"_50_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
							model100File=new File(dir+"model_"+setNames[k]+"_100_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
							model200File=new File(dir+"model_"+setNames[k]+"_200_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
							// Only f restores the earlier tested set. Models read from the others are
							// scored against a new random set and saved under f's name, so the
							// next run takes this branch.
							if(f.exists()){
								System.out.println(f.getAbsolutePath()+" already exists -> reading from file");
								m=Model.deserialize(new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin"));
								testSet=m.getTestedEntities();
								// leftOut is replaced by the matching entry of the restored test
								// set, so the later p-value calls and id comparisons use the
								// stored set's own object. The lookup uses idType, which the
								// training branch below reassigns.
								leftOut=testSet.getById(leftOut.getId(idType),idType);
								takenFromFile=true;
								testSet.resetPvals();								
								testSet.resetPvals();
							}
							else if(model10File.exists()){
								System.out.println(model10File.getAbsolutePath()+" already exists -> reading from file");
								m=Model.deserialize(model10File);
							}
							else if(model50File.exists()){
								System.out.println(model50File.getAbsolutePath()+" already exists -> reading from file");
								m=Model.deserialize(model50File);
							}
							else if(model100File.exists()){
								System.out.println(model100File.getAbsolutePath()+" already exists -> reading from file");
								m=Model.deserialize(model100File);
							}
							else if(model200File.exists()){
								System.out.println(model200File.getAbsolutePath()+" already exists -> reading from file");
								m=Model.deserialize(model200File);
							}
							else{								
								System.out.println(f.getAbsolutePath()+" does not exist");
								
								// The model is trained on workingSet, which leaves out the current
								// gene. Its ten submodels are added in the same order as sms.
								m=new Model(workingSet,"");
								GeneralSubModel goModel=new GOModel(m);
								m.addSubModel(goModel);
								GeneralSubModel estModel=new SolraRioModel(m);
								m.addSubModel(estModel);
								GeneralSubModel iprModel=new IprModel(m);
								m.addSubModel(iprModel);
								GeneralSubModel blastModel=new BlastModel(m);
								m.addSubModel(blastModel);
								GeneralSubModel keggModel=new KeggModel(m);
								m.addSubModel(keggModel);
								GeneralSubModel bindModel=new BINDModel2(m);
								m.addSubModel(bindModel);
								GeneralSubModel textModel=new TextModel(m);
								m.addSubModel(textModel);
								GeneralSubModel motifModel = new Motif28Model(m);
								m.addSubModel(motifModel);	
								GeneralSubModel crmModel = new CisRegModule28Model(m);
								m.addSubModel(crmModel);
								// Index 8 picks the ninth entry of each configured expression
								// database list. idType is overwritten here and keeps that value
								// for the rest of the run.
								int index=8;
								String driver=(String)GlobalProperties.getExpDbDrivers().get(index);
								String url=(String)GlobalProperties.getExpDbUrls().get(index);
								String user=(String)GlobalProperties.getExpDbUsers().get(index);
								String password=(String)GlobalProperties.getExpDbPasswords().get(index);
								idType=(String)GlobalProperties.getExpDbIdTypes().get(index);
								String select=(String)GlobalProperties.getExpDbSelects().get(index);
								// The password is masked in this log line.
								System.out.println("expression: "+select+"|"+driver+"|"+url+"|"+user+"|****|"+idType);
								GeneralSubModel atlasModel = new ExpressionModel2(m,"geo_atlas",driver,url,user,password, idType, select);
								m.addSubModel(atlasModel);
			
							}
							if(!takenFromFile){
								// test the left-out gene against a randomly chosen random gene set
								int randomNumber=(int)(Math.random()*99.0);
								if(randomNumber<0 || randomNumber >99)randomNumber=(int)(Math.random()*99.0);
								File randomSetFile=new File(dir+"randomSets/"+nrRandom+"_random"+randomNumber+".bin");
								testSet=BioEntitySet.deserialize(randomSetFile);
							 	System.out.println("Random set "+randomSetFile.getName()+"contains "+testSet.size()+" genes");
								// The first random gene is dropped and the left-out gene is
								// appended, so the test set keeps the size of the random file (50
								// stays 50).
								testSet.remove(0);
								testSet.add(leftOut);
								System.out.println("Random set contains "+testSet.size()+" genes");
								Iterator it=m.getSubModels().keySet().iterator();
								while(it.hasNext()){
									String smName=(String)it.next();
									SubModel sm=m.getSubModel(smName);
									// Before each submodel scores the set, the identifier type it
									// needs is added: entrezgene for the text and KEGG submodels,
									// go for GO and interpro for InterPro.
									if(smName.equals("selbeto.TextModel") ||smName.equals("selbeto.KeggModel"))
										testSet.addIdentifier("entrezgene");
									else if(smName.equals("selbeto.GOModel"))
										testSet.addIdentifier("go");
									else if(smName.equals("selbeto.IprModel"))
										testSet.addIdentifier("interpro");
									sm.scoreEntities(testSet);
								}
								
								
								// The scored set is stored in the model so that, on a later run,
								// the cached file restores it through getTestedEntities.
								m.setTestedEntities(testSet);	
							}
							// This also rewrites the model file when it was just read from that
							// same path.
							m.serialize(new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin"));
							// After sorting by p-value, rank is the 1-based position in the set,
							// so the best p-value gets rank 1.
							testSet.sortPval();
							int rank=1;
							Iterator it=testSet.iterator();
							while(it.hasNext()){
								BioEntity be=(BioEntity)it.next();
								
								s.setString(1,be.getId("ensembl"));
								rs=s.executeQuery();
								String prob;
								// A gene with no row in disease_probs gets an empty probability
								// field.
								if(rs.next())
									prob=rs.getString("prob");
								else
									prob="";
								// Only the left-out gene adds to the current output row. Every
								// other gene goes to the rankings file with a flag of 1 when it
								// has a non-empty hugo id and 0 otherwise.
								if(be.getId("ensembl").equals(leftOut.getId("ensembl"))){
									outputBuf.append(i+"\t"+leftOut.getId("ensembl")+"\t"+leftOut.getPval(testSet)+"\t"+leftOut.getPvalBonfer(testSet)+"\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\t");
									System.out.println("Run "+i+"\t"+leftOut.getId("ensembl")+"\t"+rank+"\n");
								}
								else
									if(be.getId("hugo")!=null && !be.getId("hugo").equalsIgnoreCase(""))
										randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t1\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");
									else 
										randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t0\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");
								rank++;
							}
							// Each submodel name is used to re-sort the set by that submodel, and
							// the left-out gene's ranking under it is appended.
							for(int idx=0;idx<sms.length;idx++){
								String sm=sms[idx];
								testSet.sort(sm);
								Iterator it1=testSet.iterator();
								while(it1.hasNext()){
									BioEntity be=(BioEntity)it1.next();
									if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){
										outputBuf.append(be.getRanking(sm)+"\t");
										break;
									}	
								}
							}
							for(int idx=0;idx<sms.length;idx++){
								String sm=sms[idx];
								testSet.sort(sm);
								Iterator it1=testSet.iterator();
								while(it1.hasNext()){
									BioEntity be=(BioEntity)it1.next();
									if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){
										double rankRatio;
										// A ranking of -1 is written unchanged. Otherwise the rank
										// is divided by the number of genes that submodel scored,
										// so rank 5 of 50 scored gives 0.1.
										if(be.getRanking(sm)!=-1)
											rankRatio=(double)be.getRanking(sm)/(double)testSet.getNrScored(sm);
										else
											rankRatio=(double)be.getRanking(sm);
										outputBuf.append(rankRatio+"\t");
										break;
									}
								}
							}
							// This loop appends how many genes each submodel scored, in sms order.
							for(int idx=0;idx<sms.length;idx++){
								String sm=sms[idx];
								testSet.sort(sm);
								Iterator it1=testSet.iterator();
								while(it1.hasNext()){
									BioEntity be=(BioEntity)it1.next();
									if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){
										outputBuf.append(testSet.getNrScored(sm)+"\t");
										break;
									}
								}
							}
							// Ends the row for this left-out gene. Nothing reaches disk until
							// every gene of the set has been processed.
							outputBuf.append("\n");
							
						}
						stringToFile(outputBuf.toString(),dir+"validation_rev_"+setNames[k]+"_"+nrRandom+"random.txt");															
						stringToFile(randomGenesBuf.toString(),dir+"validation_rev_"+setNames[k]+"_"+nrRandom+"random_testGenesRankings.txt");
					}
				}
				connection.close();
			}

			/**
			 * Replaces any existing file at path with the string's contents.
			 */
			public static File stringToFile(String string, String path) throws Exception { 
		 		File file = new File(path);  
		 		PrintWriter print = new PrintWriter(new FileOutputStream(file));  		 		
				print.write(string);
				print.close(); 		
				return file;
		 	}
			/**
			 * Collects the second whitespace-separated field of each line, skipping empty ones. A
			 * line without a second field ends reading, and the list read so far is returned.
			 */
			public static ArrayList arrayListFromMultiColumnFile(String path){
				ArrayList list=new ArrayList();
				try {
					BufferedReader in = 	new BufferedReader(new FileReader(path));  		
					String line = 	in.readLine();
					while (line != null){
						line=line.trim();
						// Splitting on a single whitespace character makes repeated separators
						// produce empty fields. For example, "a  b" gives a, "" and b, and the
						// check below skips the empty second field.
						String[] fields=line.split("\\s");
						System.out.println(String.join("\t", fields));
						if(!fields[1].equalsIgnoreCase(""))
							list.add(fields[1]);
						line= in.readLine();
					}
					in.close();
				}	
				catch (Exception e) {System.err.println("File input error");}
				return list;
			}
			/**
			 * Collects every trimmed, non-blank line in file order. On a read error it prints the
			 * stack trace and returns the lines read so far.
			 */
			public static ArrayList arrayListFromFile(String path){
				ArrayList list=new ArrayList();
				try {
					BufferedReader in = 	new BufferedReader(new FileReader(path));  		
					String line = 	in.readLine();
					while (line != null){
						line=line.trim();
						if(!line.equalsIgnoreCase(""))
							list.add(line);
						line= in.readLine();
					}
					in.close();
				}	
				catch (Exception e) {System.err.println("File input error");e.printStackTrace();}
				return list;
			}
			/**
			 * Looks up the chromosome and start position of the gene ens. It then returns up to
			 * nrAround genes starting at or before that position, nearest first, followed by up to
			 * nrAround genes starting after it, in ascending order. That makes at most 2*nrAround
			 * ids.
			 */
			public static ArrayList getGenesAround(String ens, int nrAround) throws Exception{
				// The host can be overridden with the ensembl.host system property.
				String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_22_1";
				String dbUser = "anonymous";
				String dbPasswd = "";
		 
				Driver d = null;
				d = (Driver) Class.forName("org.gjt.mm.mysql.Driver").newInstance();
				DriverManager.registerDriver(d);
		 
				Connection conn = DriverManager.getConnection(dbURL,dbUser,dbPasswd);
				PreparedStatement stat = conn.prepareStatement("select chr_name,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_stable_id=?");
				stat.setString(1,ens);
				ResultSet rs=stat.executeQuery();
				String chr=null;
				int geneStart=-1;
				// If several rows match, the values from the last row are kept.
				while(rs.next()){
					chr=rs.getString(1);
					geneStart=rs.getInt(2);
				}					
				ArrayList toRet=new ArrayList();
				// Because the comparison is <=, the left query also returns the gene itself, and
				// any gene sharing its start position.
				String sqlLeft="select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start <= "+geneStart+" and chr_name=? order by gene_chrom_start desc limit "+nrAround;
				String sqlRight="select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start >  "+geneStart+" and chr_name=? order by gene_chrom_start asc limit "+nrAround;
				PreparedStatement leftStat=conn.prepareStatement(sqlLeft);
				leftStat.setString(1,chr);
				rs=leftStat.executeQuery();
				while(rs.next())
					toRet.add(rs.getString(1));
				PreparedStatement rightStat=conn.prepareStatement(sqlRight);
				rightStat.setString(1,chr);
				rs=rightStat.executeQuery();
				while(rs.next())
					toRet.add(rs.getString(1));
				conn.close();
				// Prints each returned id before the list is returned.
				Iterator it=toRet.iterator();
				while(it.hasNext())
					System.out.println(it.next());
				return toRet;
			}
		
	}
