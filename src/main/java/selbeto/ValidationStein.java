/*
 * Runs leave-one-out validation of gene-prioritisation models over disease gene sets and writes
 * tab-separated result tables. makeBinarySets turns plain-text lists of Ensembl ids into
 * serialized BioEntitySet files, which validate then reads. For each gene left out, validate
 * builds or reloads a Model trained on the remaining genes, scores a serialized random gene set
 * with the left-out gene mixed in, and records where that gene ranks overall and under each
 * submodel. validate2, validate3 and validateLiver repeat this pattern on fixed liver or
 * motor-neuron sets, writing, reusing or refreshing the model and test-set files. getGenesAround
 * queries an Ensembl mart database for the chromosomal neighbours of one gene, and the static file
 * helpers read id lists and write result strings.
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
 * Holds only static entry points and helpers with no shared fields; each method that uses a
 * database opens its own connection.
 */
public class ValidationStein                {

    /**
     * Runs only the neighbour lookup for one fixed Ensembl gene id with a window of ten; none of
     * the validation methods is invoked from here.
     */
    public static void main(String[] args) throws Exception
    {
        getGenesAround("ENSG00000134242",10);
    }

    /**
     * Produces the <name>.bin files that validate deserializes, one per disease name, from
     * <name>.ens text files in dir holding one Ensembl id per line. dir is joined to file names
     * without a separator, so it needs a trailing one.
     */
    public static void makeBinarySets(String dir) throws Exception
      {
        String species="homo_sapiens";
        String idType="ensembl";
        String[] setNames={
                "alzheimer",
                "amyotrophic_lateral_sclerosis",
                "anemia",
                "breast_cancer",
                "cardiomyopathy",
                "cataract",
                "charcot-marie-tooth_disease",
                "colorectal_cancer",
                "deafness",
                "diabetes",
                "dystonia",
                "ehlers-danlos",
                "epilepsy",
                "hemolytic_anemia",
                "ichthyosis",
                "leukemia",
                "lymphoma",
                "mental_retardation",
                "muscular_dystrophy",
                "myopathy",
                "neuropathy",
                "obesity",
                "parkinson",
                "retinitis_pigmentosa",
                "spastic_paraplegia",
                "spinocerebellar_ataxia",
                "usher_syndrome",
                "xeroderma_pigmentosum",
                "zellweger_syndrome"
              };
        for(int i=0;i<setNames.length;i++)
          {
            System.out.println("Reading " +dir+setNames[i]+".ens");
            // arrayListFromFile drops blank lines and returns an empty list for an unreadable
            // file, so the set written below is then empty rather than the run stopping.
            ArrayList baseSet = arrayListFromFile(dir+setNames[i]+".ens");
            BioEntitySet es = new BioEntitySet();
            Iterator it = baseSet.iterator();
            while(it.hasNext())
              {
                String ensid = (String)it.next();
                System.out.println(ensid);
                // Each entity starts with only its Ensembl id; addAllIds and addDiseaseProb are
                // called before storing so the saved set carries the extra identifiers and disease
                // probability.
                BioEntity be = new BioEntity(species,"",idType,ensid,null);
                be.addAllIds(idType);
                be.addDiseaseProb();
                if(be!=null){es.add(be);}
              }
            // The output name is the input name with .ens swapped for .bin, and the set is written
            // even when it is empty.
            es.serialize(new File(dir+setNames[i]+".bin"));
            System.out.println("Size of "+setNames[i]+" = "+es.size());
          }

      }
    /**
     * nrRandom selects the background file <nrRandom>_random.bin and appears in every output name.
     * startAt is the index into setNames to resume from, so 0 processes all 34 sets. A non-empty
     * remove forces reprocessing, strips five fixed submodels from reused models and becomes a
     * suffix of the output file name.
     */
    public static void validate(int nrRandom, String dir, int startAt, String remove, String add) throws Exception
      {
        String species="homo_sapiens";
        String idType="ensembl";
        // Same disease names as makeBinarySets plus five 20_random sets, each of which needs its
        // own .bin file in dir.
        String[] setNames={
                "alzheimer",
                "amyotrophic_lateral_sclerosis",
                "anemia",
                "breast_cancer",
                "cardiomyopathy",
                "cataract",
                "charcot-marie-tooth_disease",
                "colorectal_cancer",
                "deafness",
                "diabetes",
                "dystonia",
                "ehlers-danlos",
                "epilepsy",
                "hemolytic_anemia",
                "ichthyosis",
                "leukemia",
                "lymphoma",
                "mental_retardation",
                "muscular_dystrophy",
                "myopathy",
                "neuropathy",
                "obesity",
                "parkinson",
                "retinitis_pigmentosa",
                "spastic_paraplegia",
                "spinocerebellar_ataxia",
                "usher_syndrome",
                "xeroderma_pigmentosum",
                "zellweger_syndrome",
                "20_random1",
                "20_random2",
                "20_random3",
                "20_random4",
                "20_random5"
          };
        BioEntitySet es = null;
        BioEntitySet leftOutSet = null;
        BioEntity leftOut = null;
        boolean takenFromFile=false;
        //first open db stuff
        Connection connection =    null;
        String dbURL          =    GlobalProperties.getDPDbUrl();
        Statement s           =    null;
        ResultSet rs          =    null;
        // Loading the MySQL driver class lets DriverManager resolve the configured URL. The
        // prepared statement below is reused for every gene's disease-probability lookup across
        // all sets, and the connection stays open until the end.
        Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        connection   =    DriverManager.getConnection(dbURL, GlobalProperties.getDPDbUser(), GlobalProperties.getDPDbPassword());
        s            =    connection.createStatement();
        PreparedStatement probStat = connection.prepareStatement("select prob from disease_probs where ens =?");

        for(int k=startAt;k<setNames.length;k++)
          {
            File f = new File(dir+"validation_"+setNames[k]+"_"+nrRandom+"random.txt");
            // A set is processed when its validation table does not exist yet, or whenever remove
            // is non-empty; with remove set, finished sets are redone because their output goes to
            // a differently named file.
            if( (!f.exists()) || (remove!=null)&&(!remove.equalsIgnoreCase("")) )
              {
                System.out.println(f.getAbsolutePath()+" does not exist");
                StringBuffer outputBuf = new StringBuffer();
                StringBuffer randomGenesBuf = new StringBuffer();
                // Seven leading columns, then three groups of ten submodel labels: raw ranks,
                // ranks divided by the number of scored genes, and the scored counts.
                outputBuf.append("Run\tEnsembl\tPval\tEval\tRank\tAvgRank\tDProb\t"+
                  "GO\tEST\tIpr\tBlast\tKegg\tBIND\tText\tMotif\tCRM\tAtlas\t"+
                  "rGO\trEST\trIpr\trBlast\trKegg\trBIND\trText\trMotif\trCRM\trAtlas\t"+
                  "nGO\tnEST\tnIpr\tnBlast\tnKegg\tnBIND\tnText\tnMotif\tnCRM\tnAtlas\n");
                // get __one__ of the subsets
                System.out.print("Reading "+dir+setNames[k]+".bin ...");
                es = BioEntitySet.deserialize(new File(dir+setNames[k]+".bin"));
                System.out.println(" found "+es.size()+" genes");
                // Leave-one-out: for a set of n genes, run i trains on the n-1 others and keeps
                // gene i as leftOut. With n = 20 there are 20 runs, each adding one line to
                // outputBuf.
                for(int i=0;i<es.size();i++)
                    {
                        takenFromFile=false;
                        BioEntitySet workingSet = new BioEntitySet();
                        for(int j=0;j<es.size();j++)
                          {
                              if(j!=i){workingSet.add(es.get(j));}
                              else{leftOut=es.get(j);}
                          }
                        System.out.println("Leaving out gene "+leftOut.getId("ensembl"));
                        //check whether results of earlier runs exist
                        Model m = null;BioEntitySet testSet=null;
                        // Cached models are keyed by set, random count, HUGO symbol and Ensembl id
                        // of the left-out gene. The file for the current nrRandom is checked first
                        // because its stored test set can be reused; when nrRandom is 10, 50, 100
                        // or 200 the same file is also one of the four below, but this branch
                        // wins.
                        f = new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
                        File model10File = new File(dir+"model_"+setNames[k]+"_10_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
                        File model50File = new File(dir+"model_"+setNames[k]+"_50_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
                        File model100File = new File(dir+"model_"+setNames[k]+"_100_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
                        File model200File = new File(dir+"model_"+setNames[k]+"_200_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
                        if(f.exists())
                            {
                              System.out.println(f.getAbsolutePath()+" already exists -> reading from file");
                              m = Model.deserialize(new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin"));
                              testSet = m.getTestedEntities();
                              // leftOut is replaced by the copy held in the stored test set, so
                              // the scores, p-values and rankings read later belong to that set.
                              leftOut = testSet.getById(leftOut.getId(idType),idType);
                              takenFromFile=true;
                              // Only emptiness of remove matters here: the same five submodels
                              // (InterPro, BIND, motif, cis-regulatory module and KEGG) are
                              // dropped from the model and their scores and rankings cleared in
                              // the test set, while the other submodels' stored results are left
                              // as read.
                              if((remove!=null)&&(!remove.equals("")))
                                  {
                                  m.removeSubModel("selbeto.IprModel");
                                  testSet.resetScoresFor("selbeto.IprModel");
                                  testSet.resetRankingsFor("selbeto.IprModel");
                                  m.removeSubModel("selbeto.BINDModel");
                                  testSet.resetScoresFor("selbeto.BINDModel");
                                  testSet.resetRankingsFor("selbeto.BINDModel");
                                  m.removeSubModel("selbeto.MotifModel");
                                  testSet.resetScoresFor("selbeto.MotifModel");
                                  testSet.resetRankingsFor("selbeto.MotifModel");
                                  m.removeSubModel("selbeto.CisRegModuleModel");
                                  testSet.resetScoresFor("selbeto.CisRegModuleModel");
                                  testSet.resetRankingsFor("selbeto.CisRegModuleModel");
                                  m.removeSubModel("selbeto.KeggModel");
                                  testSet.resetScoresFor("selbeto.KeggModel");
                                  testSet.resetRankingsFor("selbeto.KeggModel");
                                  }
                              // P-values are reset on every reuse of a stored test set, whether or
                              // not submodels were removed.
                              testSet.resetPvals();
                            }
                            else if(model10File.exists())
                            {
                                // A model saved with a different random count is reused only as a
                                // trained model: its BLAST submodel is replaced by a freshly built
                                // one, the rest are kept as deserialized, and scoring happens
                                // below on a fresh test set.
                                System.out.println(model10File.getAbsolutePath()+" already exists -> reading from file");
                                m = Model.deserialize(model10File);
                                m.removeSubModel("selbeto.BlastModel");
                                GeneralSubModel blastModel = new BlastModel(m);
                                m.addSubModel(blastModel);
                            }
                            else if(model50File.exists())
                            {
                                // Same handling as the 10-random case, for a model saved with 50
                                // random genes.
                                System.out.println(model50File.getAbsolutePath()+" already exists -> reading from file");
                                m = Model.deserialize(model50File);
                                m.removeSubModel("selbeto.BlastModel");
                                GeneralSubModel blastModel = new BlastModel(m);
                                m.addSubModel(blastModel);
                            }
                            else if(model100File.exists())
                            {
                                // Same handling as the 10-random case, for a model saved with 100
                                // random genes.
                                System.out.println(model100File.getAbsolutePath()+" already exists -> reading from file");
                                m = Model.deserialize(model100File);
                                m.removeSubModel("selbeto.BlastModel");
                                GeneralSubModel blastModel = new BlastModel(m);
                                m.addSubModel(blastModel);
                            }
                            else if(model200File.exists())
                            {
                                // Same handling as the 10-random case, for a model saved with 200
                                // random genes.
                                System.out.println(model200File.getAbsolutePath()+" already exists -> reading from file");
                                m = Model.deserialize(model200File);
                                m.removeSubModel("selbeto.BlastModel");
                                GeneralSubModel blastModel = new BlastModel(m);
                                m.addSubModel(blastModel);
                            }
                        else
                          {
                            System.out.println(f.getAbsolutePath()+" does not exist");
                            // With no cached model, a new one is trained on workingSet (the n-1
                            // genes) with nine submodels here plus the expression submodel below,
                            // ten in all, matching the ten labels per header group.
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
                            {
                                // Only the first configured expression database (index 0) is used.
                                // Its id type is assigned to idType, which this method also uses
                                // when looking up leftOut in a reused test set. The password is
                                // masked in the log line.
                                int index = 0;
                                String driver = (String)GlobalProperties.getExpDbDrivers().get(index);
                                String url = (String)GlobalProperties.getExpDbUrls().get(index);
                                String user = (String)GlobalProperties.getExpDbUsers().get(index);
                                String password = (String)GlobalProperties.getExpDbPasswords().get(index);
                                idType = (String)GlobalProperties.getExpDbIdTypes().get(index);
                                String select = (String)GlobalProperties.getExpDbSelects().get(index);
                                System.out.println("expression: "+select+"|"+driver+"|"+url+"|"+user+"|****|"+idType);
                                GeneralSubModel atlasModel = new ExpressionModel(m, "atlas", driver, url, user, password, idType, select);
                                m.addSubModel(atlasModel);
                            }
                          }
                        //scoring the random set with the left out gene added
                        if(!takenFromFile)
                          {
                            // Reloading the background set for every run gives each run a fresh
                            // copy, so the previous run's left-out gene and scores are not
                            // present.
                            testSet = BioEntitySet.deserialize(new File(dir+nrRandom+"_random.bin"));
                            System.out.println("Random set contains "+testSet.size()+" genes");
                            //replace gene at index 0 by the left out genes
                            testSet.remove(0);
                            testSet.add(leftOut);
                            System.out.println("Random set contains "+testSet.size()+" genes");
                            // Before each submodel scores, the test set receives the identifier
                            // type that submodel is paired with here: Entrez ids for text and
                            // KEGG, GO terms for GO, InterPro ids for InterPro; the other
                            // submodels get no extra identifier added.
                            Iterator it = m.getSubModels().keySet().iterator();
                            while(it.hasNext())
                                {
                                    String smName = (String)it.next();
                                    SubModel sm = m.getSubModel(smName);
                                    //adding different IDs according to the submodel
                                    if(smName.equals("selbeto.TextModel")||smName.equals("selbeto.KeggModel"))
                                    {
                                        testSet.addIdentifier("entrezgene");
                                    }
                                    else if(smName.equals("selbeto.GOModel"))
                                    {
                                        testSet.addIdentifier("go");
                                    }
                                    else if(smName.equals("selbeto.IprModel"))
                                    {
                                        testSet.addIdentifier("interpro");
                                    }
                                    sm.scoreEntities(testSet);
                                }
                            // Storing the scored test set in the model lets a later run with the
                            // same nrRandom take the exact-file branch and skip rescoring.
                            m.setTestedEntities(testSet);
                          }
                        // Models are saved only on runs without removal, so a reduced model never
                        // overwrites the full cached one; a model reused from another random count
                        // is saved under the current nrRandom name.
                        if((remove==null)||(remove.equalsIgnoreCase("")))
                          {
                            m.serialize(new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin"));
                          }
                     // Overall rank is the 1-based position after sortPval and counts every gene,
                     // including the left-out one, so with 100 genes it runs from 1 to 100.
                     testSet.sortPval();
                int rank=1;
                Iterator it = testSet.iterator();
                while(it.hasNext())
                  {
                    BioEntity be = (BioEntity)it.next();
                    //take prob from db
                    probStat.setString(1,be.getId("ensembl"));
                    rs = probStat.executeQuery();
                    String prob;
                    if(rs.next())
                      {
                        prob=rs.getString("prob");
                      }
                    else{prob="";}
                    if(be.getId("ensembl").equals(leftOut.getId("ensembl")))
                      {
                        // Seven columns for this run: run index, Ensembl id, the getPval and
                        // getPvalBonfer values, overall rank, average rank and disease
                        // probability, each followed by a tab so the submodel columns continue the
                        // same line.
                        outputBuf.append(i+"\t"+leftOut.getId("ensembl")+"\t"+leftOut.getPval(testSet)+"\t"+leftOut.getPvalBonfer(testSet)+"\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\t");
                        System.out.println("Run "+i+"\t"+leftOut.getId("ensembl")+"\t"+rank+"\n");
                      }
                    else
                      {
                        // The third column is 1 when the gene has a non-empty HUGO symbol and 0
                        // otherwise. This buffer is not reset per run, so each background gene
                        // gets one line for every run i in the rankings file.
                        if((be.getId("hugo")!=null)&&(!be.getId("hugo").equalsIgnoreCase("")))
                          {
                            randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t1\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");
                          }
                        else{randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t0\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");}
                      }
                    rank++;
                  }
                //now ranks
                it = m.getSubModels().keySet().iterator();
                while(it.hasNext())
                  {
                    String sm = (String)it.next();
                    testSet.sort(sm);
                    Iterator it1 = testSet.iterator();
                    while(it1.hasNext())
                      {
                        BioEntity be = (BioEntity)it1.next();
                        if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim()))
                          {
                            outputBuf.append(be.getRanking(sm)+"\t");
                            break;
                          }
                      }
                  }
                 //now normalised ranks
                it = m.getSubModels().keySet().iterator();
                while(it.hasNext())
                  {
                    String sm = (String)it.next();
                    testSet.sort(sm);
                    Iterator it1 = testSet.iterator();
                    while(it1.hasNext())
                      {
                        BioEntity be = (BioEntity)it1.next();
                        if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim()))
                          {
                            double rankRatio;
                            // Normalised rank is the ranking divided by how many genes this
                            // submodel scored, e.g. ranking 5 of 40 scored gives 0.125; a ranking
                            // of -1 is written as -1.0 without dividing.
                            if(be.getRanking(sm)!=-1){rankRatio=((double)be.getRanking(sm))/((double)testSet.getNrScored(sm));}
                            else{rankRatio=be.getRanking(sm);}
                            outputBuf.append(rankRatio+"\t");
                            break;
                          }
                      }
                  }
                //number of scored genes
                it = m.getSubModels().keySet().iterator();
                while(it.hasNext())
                  {
                    String sm = (String)it.next();
                    testSet.sort(sm);
                    Iterator it1 = testSet.iterator();
                    while(it1.hasNext())
                      {
                        BioEntity be = (BioEntity)it1.next();
                        if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim()))
                          {
                            // Only the scored count is written here; the sort and search mirror
                            // the previous loops so exactly one value per submodel is appended.
                            outputBuf.append(testSet.getNrScored(sm)+"\t");
                            break;
                          }
                      }
                  }
                        // Ends the run's line after the 7 fixed columns and the three groups of
                        // one value per submodel.
                        outputBuf.append("\n");
                    }
                // With remove set only the main table is written, under a name ending in
                // _without_<remove>; otherwise the main table and the background-gene rankings are
                // written, and the main table's existence makes later calls skip this set.
                if((remove!=null)&&(!remove.equalsIgnoreCase("")))
                  {
                    stringToFile(outputBuf.toString(),dir+"validation_"+setNames[k]+"_"+nrRandom+"random_without_"+remove+".txt");
                  }
                else{
                    stringToFile(outputBuf.toString(),dir+"validation_"+setNames[k]+"_"+nrRandom+"random.txt");
                    stringToFile(randomGenesBuf.toString(),dir+"validation_"+setNames[k]+"_"+nrRandom+"random_testGenesRankings.txt");
                    }
              }//end if
        }//end for loop in which all dataset get handled
        // Closed only after every set from startAt onward has been handled.
        connection.close();
      }//end validate

    /**
     * Prints whether one fixed model file path exists.
     */
    public static void test() throws Exception
      {
        File f = new File("/home/user/Projects/SelbeTo/validation/sets/model_alzheimer_100_random_A2M_ENSG00000012433.sdfgbin");
        System.out.println(f.exists());
      }


    /**
     * Reads the model and test set that validateLiver saved for each left-out liver gene, without
     * rescoring, and writes one line per gene: its ranking under each submodel, then 1 if its
     * getPvalBonfer value is below 0.05, else 0.
     */
    public static void validate2() throws Exception
      {
        String species="homo_sapiens";
        String idType="ensembl";
        String dir = "d:\\user\\projects\\biovec\\validation\\targetvalidation\\";
        StringBuffer outputBuf = new StringBuffer();
        BioEntitySet es = BioEntitySet.deserialize(new File(dir+"livergenes.bin"));
        System.out.println("Size of base set = "+es.size());
        BioEntity leftOut = null;
        boolean first=true;
        for(int i=0;i<es.size();i++)
          {
            BioEntitySet workingSet = new BioEntitySet();
            for(int j=0;j<es.size();j++)
              {
                if(j!=i){workingSet.add(es.get(j));}
                else{leftOut=es.get(j);}
              }
            // Run i takes element i as the left-out gene, matching the file names validateLiver
            // saved under that gene's Ensembl id.
            System.out.println("Leaving out gene '"+leftOut.getId("ensembl")+"'");
            Model m = Model.deserialize(new File(dir+"model_"+leftOut.getId(idType)+".bin"));
            BioEntitySet testSet = BioEntitySet.deserialize(new File(dir+"testset_"+leftOut.getId(idType)+".bin"));
            // Submodel names are printed once to the console as a column header; the output file
            // itself gets no header line.
            if(first)
              {
                Iterator it2 = m.getSubModels().keySet().iterator();
                while(it2.hasNext())
                  {
                    String sm = (String)it2.next();
                    System.out.print(sm+"\t");
                  }
                System.out.println("");
              }
            // pval starts at 1 each run, so a run where no submodel loop finds the gene yields the
            // 0 flag; otherwise it holds the value from the last submodel that found it.
            double pval=1d;
                Iterator it2 = m.getSubModels().keySet().iterator();
                while(it2.hasNext())
                  {
                    String sm = (String)it2.next();
                    testSet.sort(sm);
                    Iterator it = testSet.iterator();
                    while(it.hasNext())
                      {
                        BioEntity be = (BioEntity)it.next();
                        if(be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim()))
                          {
                            outputBuf.append(be.getRanking(sm)+"\t");
                            pval=be.getPvalBonfer(testSet);
                            break;
                          }
                      }
                  }
              // Strict threshold: 0.01 writes 1, while 0.05 itself writes 0.
              if(pval<0.05){outputBuf.append("1");}
              else{outputBuf.append("0");}
             pval=1d;
            outputBuf.append("\n");
            first=false;
          }
        stringToFile(outputBuf.toString(),dir+"validation_liver3.txt");
      }

    /**
     * Refreshes saved motor-neuron models: for each left-out gene the DIP and Phylo submodels are
     * rebuilt and the model saved back, then every submodel rescores the saved test set, which is
     * saved back too; nothing is ranked or written to a table.
     */
    public static void validate3() throws Exception
      {
        String species="homo_sapiens";
        String idType="ensembl";
        String dir = "d:\\user\\projects\\biovec\\validation\\";
        StringBuffer outputBuf = new StringBuffer();
        BioEntitySet es = BioEntitySet.deserialize(new File(dir+"motorneuron.bin"));
        System.out.println("Size of base set = "+es.size());
        BioEntity leftOut = null;
        boolean first=true;
        for(int i=0;i<es.size();i++)
          {
            BioEntitySet workingSet = new BioEntitySet();
            for(int j=0;j<es.size();j++)
              {
                if(j!=i){workingSet.add(es.get(j));}
                else{leftOut=es.get(j);}
              }
            System.out.println("Leaving out gene "+leftOut.getId("ensembl"));
            Model m = Model.deserialize(new File(dir+"model_"+leftOut.getId(idType)+".bin"));
            BioEntitySet testSet = BioEntitySet.deserialize(new File(dir+"testset_"+leftOut.getId(idType)+".bin"));
            // Remove-then-add replaces any deserialized DIP or Phylo submodel. The model is saved
            // before scoring, and the rescored test set is written to its own file afterwards.
            m.removeSubModel("selbeto.DIPModel");
            m.addSubModel(new DIPModel(m));
            m.removeSubModel("selbeto.PhyloModel");
            m.addSubModel(new PhyloModel(m));
            m.serialize(new File(dir+"model_"+leftOut.getId("ensembl")+".bin"));
            Iterator it = m.getSubModels().keySet().iterator();
                while(it.hasNext())
                    {
                        String smName = (String)it.next();
                        SubModel sm = m.getSubModel(smName);
                        sm.scoreEntities(testSet);
                    }
            testSet.serialize(new File(dir+"testset_"+leftOut.getId("ensembl")+".bin"));
          }
      }

    /**
     * Writes the whole string through a PrintWriter over a new FileOutputStream, which truncates
     * any existing file at path; validate uses the existence of the file it writes as the sign
     * that a set is done.
     */
    public static File stringToFile(String string, String path) throws Exception
      {
        File file = new File(path);
        PrintWriter print = new PrintWriter(new FileOutputStream(file));
        print.write(string);
        print.close();
        return file;
      }

     /**
      * Splits on single whitespace characters, so "a  b" yields ["a","","b"]. The second field is
      * kept only when it is non-empty. A line without a second field throws,
      * which ends reading and returns what was collected so far.
      */
     public static ArrayList arrayListFromMultiColumnFile(String path)
        {
            ArrayList list = new ArrayList();
            try{
                BufferedReader in  = new BufferedReader(new FileReader(path));
              String line = in.readLine();
              while(line!=null)
                {
                  line=line.trim();
                  String[] fields = line.split("\\s");

                   // Each line is echoed to the console with its fields tab-joined before the
                   // second field is checked.
                   System.out.println(String.join("\t", fields));

                    if(!fields[1].equalsIgnoreCase("")){list.add(fields[1]);}
                  line = in.readLine();
                }
                in.close();
              }
            catch(Exception e){System.err.println("File input error");}
            // On a read error or a short line the message is printed and the partial list
            // returned, so callers get no signal that the list was cut short.
            return list;
        }
    /**
     * Returns each non-blank line, trimmed, in file order, keeping duplicates. On any read error
     * the stack trace is printed and the lines read so far are returned, so a missing file yields
     * an empty list.
     */
    public static ArrayList arrayListFromFile(String path)
        {
            ArrayList list = new ArrayList();
            try{
                BufferedReader in  = new BufferedReader(new FileReader(path));
              String line = in.readLine();
              while(line!=null)
                {
                  line=line.trim();
                if(!line.equalsIgnoreCase("")){list.add(line);}
                  line = in.readLine();
                }
                in.close();
              }
            catch(Exception e){System.err.println("File input error");e.printStackTrace();}
            return list;
        }

 /**
  * Returns Ensembl gene ids near gene ens on its chromosome, read from the public Ensembl mart
  * database with anonymous access; the host comes from the ensembl.host system property,
  * defaulting to ensembldb.ensembl.org.
  */
 public static ArrayList getGenesAround(String ens,int nrAround) throws Exception
    {
        String dbURL          =    "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_25_1";
        String dbUser         =    "anonymous";
        String dbPasswd       =    "";
        Driver d = (Driver)Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        DriverManager.registerDriver(d);
        Connection conn = DriverManager.getConnection(dbURL,dbUser,dbPasswd);
        ResultSet rs;
        //return list of gene ensembl from surrounding genes
        PreparedStatement geneStat = conn.prepareStatement("select chr_name,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_stable_id=?");
        geneStat.setString(1,ens);
        rs = geneStat.executeQuery();
        String chr=null;
        int geneStart=-1;
        // If the id matches several rows the last one read wins; with no match chr stays null and
        // geneStart stays -1.
        while (rs.next())
            {
              chr=rs.getString(1);
              geneStart=rs.getInt(2);
            }
        ArrayList toRet = new ArrayList();
        // The left window uses <= and nrAround+1 rows because the gene itself, whose start equals
        // geneStart, is returned here; with nrAround = 10 this gives the gene plus up to ten
        // upstream genes, nearest first. Other genes with the same start also compete for these
        // rows.
        String sqlLeft="select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start <= "+geneStart+" and chr_name=? order by gene_chrom_start desc limit "+(nrAround+1);
        // The right window takes strictly greater starts, up to nrAround rows in ascending order,
        // so no gene is in both windows and the list holds at most 2*nrAround+1 ids, e.g. 21 for a
        // window of 10.
        String sqlRight="select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start >  "+geneStart+" and chr_name=? order by gene_chrom_start asc limit "+(nrAround);
        PreparedStatement leftStat = conn.prepareStatement(sqlLeft);
        leftStat.setString(1,chr);
        rs = leftStat.executeQuery();
        while (rs.next())
          {
            toRet.add(rs.getString(1));
            System.out.println(rs.getString(1));
          }
        PreparedStatement rightStat = conn.prepareStatement(sqlRight);
        rightStat.setString(1,chr);
        rs = rightStat.executeQuery();
        System.out.println("");
        while (rs.next())
          {
            toRet.add(rs.getString(1));
            System.out.println(rs.getString(1));
          }
        System.out.println("");
        conn.close();
        // The list is in query order: left window by descending start, then right window by
        // ascending start, so it is not sorted by position along the chromosome.
        Iterator it = toRet.iterator();
        while(it.hasNext())
            {System.out.println(it.next());}
        return toRet;
    }

    
    /**
     * Builds and saves a leave-one-out model and a scored test set for every liver gene, the files
     * validate2 later reads, and writes each left-out gene's overall rank.
     */
    public static void validateLiver() throws Exception
    {
      String species="homo_sapiens";
        String idType="ensembl";
        String dir = "d:\\user\\projects\\biovec\\validation\\targetvalidation\\";
        BioEntitySet es = BioEntitySet.deserialize(new File(dir+"livergenes.bin"));
        System.out.println("Size of base set = "+es.size());
        BioEntity leftOut = null;
        StringBuffer outputBuf = new StringBuffer();
        for(int i=0;i<es.size();i++)
          {
              BioEntitySet workingSet = new BioEntitySet();
              for(int j=0;j<es.size();j++)
                {
                  if(j!=i){workingSet.add(es.get(j));}
                  else{leftOut=es.get(j);}
                }
              System.out.println("Leaving out gene "+leftOut.getId("ensembl"));
              // This model uses a different submodel mix from validate: seven in all, with DIP and
              // no BLAST, BIND, motif or module submodels, plus the expression submodel from the
              // first configured database.
              Model m = new Model(workingSet,"");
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
              String driver = (String)GlobalProperties.getExpDbDrivers().get(index);
              String url = (String)GlobalProperties.getExpDbUrls().get(index);
              String user = (String)GlobalProperties.getExpDbUsers().get(index);
              String password = (String)GlobalProperties.getExpDbPasswords().get(index);
              idType = (String)GlobalProperties.getExpDbIdTypes().get(index);
              String select = (String)GlobalProperties.getExpDbSelects().get(index);
              System.out.println("expression: "+select+"|"+driver+"|"+url+"|"+user+"|****|"+idType);
              GeneralSubModel atlasModel = new ExpressionModel(m, "atlas", driver, url, user, password, idType, select);
              m.addSubModel(atlasModel);

              // Saved before scoring, under the left-out gene's Ensembl id, which is the name
              // validate2 and validate3 read.
              m.serialize(new File(dir+"model_"+leftOut.getId("ensembl")+".bin"));
              BioEntitySet testSet = BioEntitySet.deserialize(new File(dir+"199random3.bin"));
              // Unlike validate, no background gene is removed before adding leftOut, so the
              // scored set grows by one gene.
              testSet.add(leftOut);
              System.out.println(testSet.size());
              Iterator it = m.getSubModels().keySet().iterator();
              while(it.hasNext())
                  {
                      String smName = (String)it.next();
                      SubModel sm = m.getSubModel(smName);
                      //adding different IDs according to the submodel
                      if(smName.equals("selbeto.TextModel")||smName.equals("selbeto.KeggModel"))
                      {
                          testSet.addIdentifier("entrezgene");
                      }
                      else if(smName.equals("selbeto.GOModel"))
                      {
                          testSet.addIdentifier("go");
                      }
                      else if(smName.equals("selbeto.ESTModel"))
                      {
                          testSet.addIdentifier("unigene");
                      }
                      else if(smName.equals("selbeto.IprModel"))
                      {
                          testSet.addIdentifier("interpro");
                      }
                      else if(smName.equals("selbeto.SolraRioModel"))
                      {
                          testSet.addIdentifier("est");
                      }
                      sm.scoreEntities(testSet);
                  }
              // The scored test set is saved before sorting, under the name validate2 and
              // validate3 read.
              testSet.serialize(new File(dir+"testset_"+leftOut.getId("ensembl")+".bin"));
              testSet.sortPval();
              int rank=1;
              Iterator it1 = testSet.iterator();
            while(it1.hasNext())
              {
                BioEntity be = (BioEntity)it1.next();
                // Only the left-out gene's line is written, so each run adds one line holding its
                // 1-based rank after sortPval.
                if(be.getId("ensembl").equals(leftOut.getId("ensembl")))
                  {
                    outputBuf.append("Run "+i+"\t"+leftOut.getId("ensembl")+"\t"+rank+"\n");
                    System.out.println("Run "+i+"\t"+leftOut.getId("ensembl")+"\t"+rank+"\n");
                  }
                rank++;
              }

          }
          stringToFile(outputBuf.toString(),dir+"validation_liver_3.txt");
      }
}
