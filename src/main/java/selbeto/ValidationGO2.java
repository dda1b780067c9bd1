/*
 * Runs leave-one-out validation of gene set models. For each named gene set, each gene is held out
 * in turn, a model is built or reloaded from the remaining genes, and the held-out gene is ranked
 * inside a random background set. For each set it writes two tables: one with the held-out gene's
 * p-value, rank, disease probability and per-submodel figures, and one ranking the background
 * genes. Models are cached in files keyed by set, random-set size and held-out gene, and a set
 * whose result file exists is skipped, so a stopped run can be restarted. Helpers write strings to
 * files, read lists from text files and look up neighbouring genes in a MySQL database.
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

/**
 * Leave-one-out validation of gene set models against random test sets.
 *
 */
public class ValidationGO2 {


    /**
     * Expects three arguments: the random-set size, the working directory and the index of the
     * first gene set to process. The directory is joined to file names with no separator, so it
     * must end with one. A non-numeric first or third argument throws NumberFormatException before
     * any work starts.
     */
    public static void main(String[] args) throws Exception{

        ValidationGO2.validate(new Integer(args[0]).intValue(), args[1], new Integer(args[2]).intValue());
    }


    /**
     * Processes the sets in setNames from index startAt onward, so startAt 1 skips the first set
     * and 3 or more processes none. Each set is skipped when its result file already exists. All
     * output and cached models live directly under dir, and random background sets live under dir
     * plus "randomSets/".
     */
    public static void validate(int nrRandom,String dir,int startAt) throws Exception{


        String species="homo_sapiens";
        String idType="ensembl";

        // Each name selects an input file "<name>.bin" in dir and is part of every output and
        // model file name for that set.
        String[] setNames= {"notch","egfr","wnt"};


        String[] sms= new String[10];
        sms[0]="selbeto.GOModel";
        sms[1]="selbeto.SolraRioModel";
        sms[2]="selbeto.IprModel";
        sms[3]="selbeto.BlastModel";
        sms[4]="selbeto.KeggModel";
        sms[5]="selbeto.BINDModel2";
        sms[6]="selbeto.TextModel";
        sms[7]="selbeto.Motif28Model";
        sms[8]="selbeto.CisRegModule28Model";
        sms[9]="selbeto.ExpressionModel2_geo_atlas";
            


        // These variables are declared outside the loops and reassigned for every gene, so each
        // gene must set them again before use.
        BioEntitySet es=null;
        BioEntitySet leftOutSet=null;
        Model m=null;
        BioEntitySet testSet=null;
        BioEntity leftOut=null;
        boolean takenFromFile=false;

        Connection connection = null;
        // A single database connection and one prepared disease-probability query serve every set
        // and gene. The connection is closed at the end only when the method finishes without an
        // exception.
        String dbURL = GlobalProperties.getDPDbUrl();
        PreparedStatement s = null;
        ResultSet rs = null;
  
        // Load MySQL Connector J driver
		    Class.forName ("org.gjt.mm.mysql.Driver").newInstance ();
        connection = DriverManager.getConnection (dbURL, GlobalProperties.getDPDbUser(), GlobalProperties.getDPDbPassword());
        s = connection.prepareStatement ("select prob from disease_probs where ens =?");

        // The check for an existing result file makes reruns resume. Because the tables are
        // written only after every gene of a set is done, a set that was stopped midway has no
        // result file and is run again. Models already saved for that set are reused.
        for (int k=startAt;k<setNames.length;k++){

            File f=new File(dir+"validation_rev_"+setNames[k]+"_"+nrRandom+"random.txt");
            if (!f.exists()){
                System.out.println(f.getAbsolutePath()+" does not exist");

                StringBuffer outputBuf=new StringBuffer();

                StringBuffer randomGenesBuf=new StringBuffer();

                // There are seven fixed columns, then three groups of ten: raw ranks, rank ratios
                // (r) and scored counts (n).
                outputBuf.append("Run\tEnsembl\tPval\tEval\tRank\tAvgRank\tDProb\tGO\tEST\tIpr\tBlast\tKegg\tBIND\tText\tMotif\tCRM\tGeoAtlas\trGO\trEST\trIpr\trBlast\trKegg\trBIND\trText\trMotif\trCRM\trAtlas\tnGO\tnEST\tnIpr\tnBlast\tnKegg\tnBIND\tnText\tnMotif\tnCRM\tnAtlas\n");


                System.out.print("Reading "+dir+setNames[k]+".bin ...");
                // The set is read from "<dir><name>.bin", and its size sets how many leave-one-out
                // runs happen. For example, a 20-gene set gives 20 runs, each training on 19
                // genes.
                es=BioEntitySet.deserialize(new File(dir+setNames[k]+".bin"));
                System.out.println(" found "+es.size()+" genes");


                for (int i=0;i<es.size();i++){

                    // This flag decides later whether a new random test set is built and scored.
                    // Only the branch that reloads a model built with exactly nrRandom random
                    // genes sets it to true.
                    takenFromFile=false;


                    BioEntitySet workingSet=new BioEntitySet();

                    // Every gene except index i goes into the training set, and gene i becomes
                    // leftOut. The rows written later use i as their run number.
                    for (int j=0;j<es.size();j++){
                        if (j!=i){
                            workingSet.add(es.get(j));
                        }
                        else{
                            leftOut=es.get(j);
                        }
                    }

                    System.out.println("Leaving out gene "+leftOut.getId("ensembl"));

                    // Clearing these values makes sure nothing from the previous gene is used if
                    // no branch below assigns them.
                    m=null;
                    testSet=null;


                    // Model files are named "model_<set>_<n>_random_<hugo>_<ensembl>.bin". The
                    // file for nrRandom is tried first, then the files built with 10, 50, 100 and
                    // 200 random genes in that order, and a new model is built only if none
                    // exists.
                    f=new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
                    File model10File=new File(dir+"model_"+setNames[k]+"_10_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
                    File model50File=new File(dir+"model_"+setNames[k]+"_50_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
                    File model100File=new File(dir+"model_"+setNames[k]+"_100_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");
                    File model200File=new File(dir+"model_"+setNames[k]+"_200_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin");

                    if (f.exists()){

                        System.out.println(f.getAbsolutePath()+" already exists -> reading from file");
                        // A model saved under this exact name already holds its scored test set.
                        // The code reuses that test set and rescores only some submodels, rather
                        // than drawing a new random set.
                        m=Model.deserialize(new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin"));
                        testSet=m.getTestedEntities();

                        //reset
                        leftOut=testSet.getById(leftOut.getId(idType),idType);

                        takenFromFile=true;

                        //resetting everything...
                        testSet.resetPvals();

                        //********************* REload BIND2 ************


                        String LOMod="selbeto.BINDModel";

                        // A model stored with the older BINDModel has it replaced by BINDModel2.
                        // Its old scores and rankings are cleared first so stale values do not
                        // stay in the test set.
                        if (m.getSubModels().containsKey(LOMod)){

                            m.removeSubModel(LOMod);

                            testSet.resetScoresFor(LOMod);
                            testSet.resetRankingsFor(LOMod);

                            GeneralSubModel bindmodel2=new BINDModel2(m);
                            m.addSubModel(bindmodel2);

                            m.getSubModel("selbeto.BINDModel2").scoreEntities(testSet);

                        }

                        // This check runs even after the replacement above. If BINDModel2 scored
                        // no entity, it is removed, its scores are cleared, and it is rebuilt and
                        // scored again.
                        if (testSet.getNrScored("selbeto.BINDModel2")==0){//re-adding

                            System.out.println("Something was wrong with BIND2... re-adding");
                            LOMod="selbeto.BINDModel2";

                            m.removeSubModel(LOMod);

                            testSet.resetScoresFor(LOMod);
                            testSet.resetRankingsFor(LOMod);

                            GeneralSubModel bindmodel2=new BINDModel2(m);
                            m.addSubModel(bindmodel2);

                            m.getSubModel("selbeto.BINDModel2").scoreEntities(testSet);
                        }


                        //********************* Replace ATLAS ************
                        //first remove the old
                        LOMod="selbeto.ExpressionModel_atlas";
                        // Both older atlas expression submodels are removed along with their
                        // scores and rankings. The geo_atlas ExpressionModel2 is then added only
                        // if it is missing.
                        if (m.getSubModels().containsKey(LOMod)){
                            m.removeSubModel(LOMod);
                            testSet.resetScoresFor(LOMod);
                            testSet.resetRankingsFor(LOMod);
                        }
                        LOMod="selbeto.ExpressionModel_geo_atlas";
                        if (m.getSubModels().containsKey(LOMod)){
                            m.removeSubModel(LOMod);
                            testSet.resetScoresFor(LOMod);
                            testSet.resetRankingsFor(LOMod);
                        }

                        //read the new
                        LOMod="selbeto.ExpressionModel2_geo_atlas";
                        if (!m.getSubModels().containsKey(LOMod)){
                            // Position 8 is read from six parallel lists in GlobalProperties, so
                            // all six lists must keep that entry at the same index. The password
                            // is masked in the printed line.
                            int index=8;//geo_atlas
                            String driver=((String)GlobalProperties.getExpDbDrivers().get(index));
                            String url=((String)GlobalProperties.getExpDbUrls().get(index));
                            String user=((String)GlobalProperties.getExpDbUsers().get(index));
                            String password=((String)GlobalProperties.getExpDbPasswords().get(index));
                            idType=((String)GlobalProperties.getExpDbIdTypes().get(index));
                            String select=((String)GlobalProperties.getExpDbSelects().get(index));
                            System.out.println("expression: "+select+"|"+driver+"|"+url+"|"+user+"|"+"****"+"|"+idType);
                            GeneralSubModel atlasModel=new ExpressionModel2(m,"geo_atlas",driver,url,user,password,idType,select);
                            m.addSubModel(atlasModel);
                        }

                        // The expression submodel is scored in every case, whether it was just
                        // added or was already part of the model.
                        m.getSubModel("selbeto.ExpressionModel2_geo_atlas").scoreEntities(testSet);


                        //********************* Replace CisRegModule ************

                        LOMod="selbeto.CisRegModuleModel";
                        // The cis-regulatory module submodel and the motif submodel below are
                        // replaced only when the older variant is present. A model that already
                        // holds the 28 variants keeps its existing scores for them.
                        if (m.getSubModels().containsKey(LOMod)){
                            m.removeSubModel(LOMod);
                            testSet.resetScoresFor(LOMod);
                            testSet.resetRankingsFor(LOMod);

                            GeneralSubModel crm28=new CisRegModule28Model(m);
                            
                            m.addSubModel(crm28);

                            m.getSubModel("selbeto.CisRegModule28Model").scoreEntities(testSet);
                        }

                        //********************* Replace Motif ************

                        LOMod="selbeto.MotifModel";
                        if (m.getSubModels().containsKey(LOMod)){
                            m.removeSubModel(LOMod);
                            testSet.resetScoresFor(LOMod);
                            testSet.resetRankingsFor(LOMod);

                            GeneralSubModel motif28=new Motif28Model(m);

                            m.addSubModel(motif28);

                            m.getSubModel("selbeto.Motif28Model").scoreEntities(testSet);
                        }



                        //********************* KEGG ************
                        LOMod="selbeto.KeggModel";
                        // KEGG, GO and the SolraRio submodel are always reset and rescored on a
                        // reloaded model. This requires the model to contain all three, or
                        // getSubModel would give nothing to score with.
                        testSet.resetScoresFor(LOMod);
                        testSet.resetRankingsFor(LOMod);
                        m.getSubModel(LOMod).scoreEntities(testSet);


                        //********************* GO ************
                        LOMod="selbeto.GOModel";
                        testSet.resetScoresFor(LOMod);
                        testSet.resetRankingsFor(LOMod);
                        m.getSubModel(LOMod).scoreEntities(testSet);

                        //*********************  EST ************
                        LOMod="selbeto.SolraRioModel";
                        testSet.resetScoresFor(LOMod);
                        testSet.resetRankingsFor(LOMod);
                        m.getSubModel(LOMod).scoreEntities(testSet);

                        // P-values are reset again because the submodel scores changed after the
                        // reset at the start of this branch.
                        testSet.resetPvals();
                    }
                    //otherwise reuse a model built with another number of random genes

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
                    //////////////////////////////// CREATE

                    else{

                        System.out.println(f.getAbsolutePath()+" does not exist");
                        // A new model trains on the working set only, so the held-out gene is
                        // never among its training genes. It gets ten submodels, matching the ten
                        // names in sms.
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

                        GeneralSubModel motifModel=new Motif28Model(m);
                        m.addSubModel(motifModel);
                        GeneralSubModel crmModel=new CisRegModule28Model(m);
                        m.addSubModel(crmModel);
                        
                        int index=8;//geo_atlas
                        String driver=((String)GlobalProperties.getExpDbDrivers().get(index));
                        String url=((String)GlobalProperties.getExpDbUrls().get(index));
                        String user=((String)GlobalProperties.getExpDbUsers().get(index));
                        String password=((String)GlobalProperties.getExpDbPasswords().get(index));

                        idType=((String)GlobalProperties.getExpDbIdTypes().get(index));

                        String select=((String)GlobalProperties.getExpDbSelects().get(index));
                        System.out.println("expression: "+select+"|"+driver+"|"+url+"|"+user+"|"+"****"+"|"+idType);

                        GeneralSubModel atlasModel=new ExpressionModel2(m,"geo_atlas",driver,url,user,password,idType,select);
                        m.addSubModel(atlasModel);

                    }// new full model


                    // This block runs for reused and newly built models. It gives them a test set
                    // of size nrRandom, drawn from a randomly chosen background file.
                    if (!takenFromFile){

                        // A model read from a 10/50/100/200 file may hold the older submodels;
                        // they are swapped for the ones the columns name before the new test set
                        // is scored.
                        if (m.getSubModels().containsKey("selbeto.BINDModel")){
                            m.removeSubModel("selbeto.BINDModel");
                            m.addSubModel(new BINDModel2(m));
                        }
                        if (m.getSubModels().containsKey("selbeto.MotifModel")){
                            m.removeSubModel("selbeto.MotifModel");
                            m.addSubModel(new Motif28Model(m));
                        }
                        if (m.getSubModels().containsKey("selbeto.CisRegModuleModel")){
                            m.removeSubModel("selbeto.CisRegModuleModel");
                            m.addSubModel(new CisRegModule28Model(m));
                        }
                        if (m.getSubModels().containsKey("selbeto.ExpressionModel_atlas")||m.getSubModels().containsKey("selbeto.ExpressionModel_geo_atlas")){
                            m.removeSubModel("selbeto.ExpressionModel_atlas");
                            m.removeSubModel("selbeto.ExpressionModel_geo_atlas");
                            int index=8;//geo_atlas
                            m.addSubModel(new ExpressionModel2(m,"geo_atlas",(String)GlobalProperties.getExpDbDrivers().get(index),(String)GlobalProperties.getExpDbUrls().get(index),(String)GlobalProperties.getExpDbUsers().get(index),
                                    (String)GlobalProperties.getExpDbPasswords().get(index),(String)GlobalProperties.getExpDbIdTypes().get(index),(String)GlobalProperties.getExpDbSelects().get(index)));
                        }

                        //test set: a random gene set with the left-out gene in place of its first gene
                        int randomNumber=(int)(Math.random()*99);
                        // Math.random()*99 cast to int gives 0 to 98. For example, nrRandom 100
                        // and a draw of 37 read "randomSets/100_random37.bin".
                        if(randomNumber<0||randomNumber>99){
                            randomNumber=(int)(Math.random()*99);

                        }
                        File randomSetFile= new File(dir+"randomSets/"+nrRandom+"_random"+randomNumber+".bin");
                        testSet=BioEntitySet.deserialize(randomSetFile);

                        System.out.println("Random set "+randomSetFile.getName()+"contains "+testSet.size()+" genes");

                        // Removing the first gene and appending leftOut keeps the size at
                        // nrRandom. A 100-gene file still gives 100 genes, with leftOut among
                        // them.
                        testSet.remove(0);
                        testSet.add(leftOut);

                        System.out.println("Random set contains "+testSet.size()+" genes");


                        // Before each submodel scores, the test set gets the identifier type that
                        // submodel needs: entrezgene for text and KEGG, go for GO, and interpro
                        // for InterPro. The order of visits follows the submodel map's key order.
                        Iterator it=m.getSubModels().keySet().iterator();

                        while (it.hasNext()){

                            String smName=(String)it.next();

                            SubModel sm=m.getSubModel(smName);

                            if (smName.equals("selbeto.TextModel")||(smName.equals("selbeto.KeggModel"))){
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

                    // The model is saved under the nrRandom name in every branch. A rerun for this
                    // gene then takes the reload branch, even when the model came from a file for
                    // another size.
                    m.serialize(new File(dir+"model_"+setNames[k]+"_"+nrRandom+"_random_"+leftOut.getId("hugo")+"_"+leftOut.getId("ensembl")+".bin"));


                    // Rank is the 1-based position after sorting by p-value. For example, the
                    // third entity after sorting gets rank 3.
                    testSet.sortPval();

                    int rank=1;
                    Iterator it=testSet.iterator();

                    while (it.hasNext()){

                        BioEntity be=(BioEntity)it.next();

                        //get disease probability

                        s.setString(1,be.getId("ensembl"));
                        // There is one query per test gene. prob stays an empty string when
                        // disease_probs has no row for that Ensembl id.
                        rs = s.executeQuery();

                        String prob="";

                        if (rs.next()){
                            prob=rs.getString("prob");
                        }

                        // The held-out gene fills the seven fixed columns of this run's row. Each
                        // other gene becomes a line in the background table, flagged 1 when it has
                        // a non-empty hugo id and 0 otherwise.
                        if (be.getId("ensembl").equals(leftOut.getId("ensembl"))){
                            outputBuf.append(i+"\t"+leftOut.getId("ensembl")+"\t"+leftOut.getPval(testSet)+"\t"+leftOut.getPvalBonfer(testSet)+"\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\t");
                            System.out.println("Run "+i+"\t"+leftOut.getId("ensembl")+"\t"+rank+"\n");
                        }
                        else{
                            if(be.getId("hugo")!=null&&!be.getId("hugo").equalsIgnoreCase("")){
                                randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t1\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");
                            }
                            else{
                                randomGenesBuf.append(be.getId("ensembl")+"\t"+be.getId("hugo")+"\t0\t"+rank+"\t"+be.getAvgRank()+"\t"+prob+"\n");
                            }
                        }

                        rank++;
                    }

                    // Rankings per Model/////////////////////////////////////////////////////
                    for (int a=0;a<sms.length;a++){

                        String sm=sms[a];

                        // The set is re-sorted by each submodel before the held-out gene's ranking
                        // is read. If the gene is not found, no value is written and the later
                        // columns of the row shift left.
                        testSet.sort(sm);
                        Iterator it1=testSet.iterator();
                        while (it1.hasNext()){
                            BioEntity be=(BioEntity)it1.next();
                            if (be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){
                                outputBuf.append(be.getRanking(sm)+"\t");
                                break;
                            }
                        }
                    }

                    // Ranking ratios per Model /////////////////////////////////////////////
                    for (int a=0;a<sms.length;a++){

                        String sm=sms[a];
                        testSet.sort(sm);
                        Iterator it1=testSet.iterator();
                        while (it1.hasNext()){
                            BioEntity be=(BioEntity)it1.next();
                            if (be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){

                                double rankRatio=0;

                                if (be.getRanking(sm)!=-1){
                                    // The rank ratio is the rank divided by how many genes that
                                    // submodel scored. For example, rank 5 among 200 scored genes
                                    // gives 0.025.
                                    rankRatio=  (double)be.getRanking(sm)/(double)testSet.getNrScored(sm);
                                }
                                else{
                                    rankRatio=be.getRanking(sm);//will be minus 1!
                                }

                                outputBuf.append(rankRatio+"\t");
                                break;
                            }
                        }
                    }

                    // Nr scored per Model /////////////////////////////////////////////////
                    for (int a=0;a<sms.length;a++){

                        String sm=sms[a];
                        testSet.sort(sm);
                        Iterator it1=testSet.iterator();
                        while (it1.hasNext()){
                            BioEntity be=(BioEntity)it1.next();
                            if (be.getId("ensembl").trim().equals(leftOut.getId("ensembl").trim())){
                                outputBuf.append(testSet.getNrScored(sm)+"\t");
                                break;
                            }
                        }
                    }

                    // The newline closes the row. Each of the three loops above ends every value
                    // with a tab, so the row ends with a tab before the newline.
                    outputBuf.append("\n");

                }//end for

                stringToFile(outputBuf.toString(),dir+"validation_rev_"+setNames[k]+"_"+nrRandom+"random.txt");
                stringToFile(randomGenesBuf.toString(),dir+"validation_rev_"+setNames[k]+"_"+nrRandom+"random_testGenesRankings.txt");
            }
        }
        connection.close();
    }

    /**
     * Creates or overwrites the file at path with the whole string and returns that File. Text is
     * encoded in the platform default charset, and an I/O failure is thrown to the caller.
     */
    public static File stringToFile(String string,String path) throws Exception{

        File file=new File(path);
        PrintWriter print=new PrintWriter(new FileOutputStream(file));
        print.write(string);
        print.close();
        return file;
    }


    /**
     * Collects the second whitespace-separated field of each line, for example "b" from "a b c d".
     * A line without a second field throws, which ends reading and returns what
     * was collected so far. Consecutive whitespace yields empty fields, which are skipped.
     */
    public static ArrayList arrayListFromMultiColumnFile(String path){
        ArrayList list=new ArrayList();

        try{

            BufferedReader in=new BufferedReader(new FileReader(path));
            String line=in.readLine();

            while(line!=null){

                line=line.trim();
                String[] fields=line.split("\\s");

                // Every line's fields are echoed to standard output joined by tabs, including
                // lines whose second field is empty.
                System.out.println(String.join("\t", fields));

                if (!fields[1].equalsIgnoreCase("")){
                    list.add(fields[1]);
                }

                line=in.readLine();
            }

            in.close();

        }
        catch(Exception e){
            // A missing file also ends up here, giving an empty list. Unlike arrayListFromFile, no
            // stack trace is printed.
            System.err.println("File input error");
        }


        return list;
    }


    /**
     * Returns each trimmed non-empty line in file order, with duplicates kept. Any read failure
     * prints a message and a stack trace and returns the lines read so far.
     */
    public static ArrayList arrayListFromFile(String path){
        ArrayList list=new ArrayList();

        try{

            BufferedReader in=new BufferedReader(new FileReader(path));
            String line=in.readLine();

            while(line!=null){

                line=line.trim();
                if (!line.equalsIgnoreCase("")){
                    list.add(line);
                }

                line=in.readLine();
            }

            in.close();

        }
        catch(Exception e){
            System.err.println("File input error");
            e.printStackTrace();
        }


        return list;
    }

    /**
     * Returns up to nrAround Ensembl gene ids at or before the given gene's start, nearest first,
     * then up to nrAround ids after it, nearest first. For example, nrAround 2 gives at most four
     * ids, usually including the gene itself, because the left query uses <=.
     */
    public static ArrayList getGenesAround(String ens,int nrAround)throws Exception{

        // query the public Ensembl mart database
        String dbURL = "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_22_1";
        String dbUser="anonymous";
        String dbPasswd="";

        // The driver instance is registered explicitly with DriverManager before connecting. The
        // connection uses an anonymous user and the host from the ensembl.host system property, or
        // the built-in default when that property is unset.
        Driver d = (Driver)Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        DriverManager.registerDriver(d);

        Connection conn = DriverManager.getConnection(dbURL,dbUser,dbPasswd);

        PreparedStatement geneStat=conn.prepareStatement("select chr_name,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_stable_id=?");
        geneStat.setString(1,ens);
        ResultSet rs=geneStat.executeQuery();

        String chr=null;
        int geneStart=-1;

        // If the id matches several rows, the last row read wins. If it matches none, chr stays
        // null and geneStart stays -1, and comparing chr_name with a null parameter matches no
        // rows, so the result is empty.
        while(rs.next()){

            chr=rs.getString(1);
            geneStart=rs.getInt(2);
        }

        ArrayList toRet=new ArrayList();

        // Only the integers geneStart and nrAround are joined into the SQL text. The chromosome
        // name is bound as a parameter.
        String sqlLeft="select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start <= "+geneStart+" and chr_name=? order by gene_chrom_start desc limit "+nrAround;
        String sqlRight="select gene_stable_id,gene_chrom_start from hsapiens_gene_ensembl__gene__main where gene_chrom_start >  "+geneStart+" and chr_name=? order by gene_chrom_start asc limit "+nrAround;


        PreparedStatement leftStat=conn.prepareStatement(sqlLeft);
        leftStat.setString(1,chr);
        rs=leftStat.executeQuery();

        while(rs.next()){
            toRet.add(rs.getString(1));
        }

        PreparedStatement rightStat=conn.prepareStatement(sqlRight);
        rightStat.setString(1,chr);
        rs=rightStat.executeQuery();

        while(rs.next()){
            toRet.add(rs.getString(1));
        }

        // The connection is closed before the ids are printed, one per line. If a query throws,
        // the method exits before reaching this close.
        conn.close();
        Iterator it=toRet.iterator();
        while(it.hasNext()){
            System.out.println(it.next());
        }
        return toRet;
    }




}
