/*
 * Builds a BLAST database on a remote service from the Ensembl ids of the parent model's training
 * entities, then scores each test entity by BLASTing its Ensembl id against that database. init
 * must run before scoring, because it sets dbFilePath, which every scoreEntity call passes back to
 * the service. The raw reply is kept on the entity under the "BLAST" key.
 */
package selbeto;

import selbeto.ext.SOAPClient;
import selbeto.util.GlobalProperties;

import java.util.Date;
import java.util.Iterator;

public class BlastModel extends GeneralSubModel{
    
    private double minEval;
    private String dbFilePath;
    
    public BlastModel (Model m)  throws Exception{
        super(m);
        setUniqueName("selbeto.BlastModel");
    }
    
    public void init() throws Exception{
       BioEntitySet entities = getParentModel().getEntities();
       String genes = "";
       Iterator it = entities.iterator();
       while (it.hasNext()){
           genes += ((BioEntity)it.next()).getId("ensembl") + "|";
       }
       // The loop leaves a trailing '|' (ids a and b give "a|b|"), which this drops; an empty
       // entity set makes this substring throw.
       genes = genes.substring(0, genes.length() - 1);
       
       System.out.println("Genes = "+genes);
       System.out.println(GlobalProperties.getHumanCoreUrl());
       dbFilePath = SOAPClient.createBlastDb(GlobalProperties.getHumanCoreUrl(), genes);
       
       addToBuildInfo("<h2>Training information of submodel 'selbeto.BlastModel'</h2>");
       addToBuildInfo("<h3>BLAST database:</h3>");
       if (dbFilePath != null){
           addToBuildInfo("BLAST database created with the coding sequences of the training set using formatdb.<br>");
           addToBuildInfo("Unique ID is <b>" + dbFilePath + "</b>.");
       } else {
           addToBuildInfo("Problems with creating the blast DB...");
       }
       System.out.println(new Date() + ": BlastModel built.");
    }
    
    public double scoreEntity (BioEntity ent) {
        if (ent.getId("ensembl").equals("")) return Double.NaN;
        
        addToScoringInfo(ent.getId("ensembl"));
        
        String reply = null;
        try{
           reply = SOAPClient.blastOnDb(GlobalProperties.getHumanCoreUrl(), ent.getId("ensembl"), dbFilePath);
        } catch (Exception e){
            e.printStackTrace();
        }
        // No answer from the BLAST service leaves the entity unscored.
        if (reply == null) return Double.NaN;
        ent.getDescrMap().put("BLAST", reply);
        // The third whitespace token of the reply becomes the score. If it fails to parse but
        // contains "e-", a leading 1 is added, so "e-50" becomes 1.0E-50. A shorter reply or any
        // other unparsable token leaves positive infinity.
        String[] result = reply.split("\\s");
        double score =  Double.POSITIVE_INFINITY;
        try{
           score = new Double(result[2]);
        } catch (NumberFormatException nfe){
            if (result[2].indexOf("e-") != -1){
                score = new Double("1" + result[2]);
            }
        } catch (Exception e){
            
        }
        return score;
    }
}
