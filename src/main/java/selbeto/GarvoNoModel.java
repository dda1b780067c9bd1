/*
 * Scores a test entity by running a remote comparison of its Ensembl id against each training
 * entity's id and keeping the smallest value; init builds nothing.
 */
package selbeto;

import selbeto.ext.SOAPClient;

import java.util.Iterator;

public class GarvoNoModel extends GeneralSubModel{
    
    private double minEval;
    
    public GarvoNoModel (Model m) throws Exception{
        super(m);
        // The unique name is the class name, "selbeto.GarvoNoModel".
        setUniqueName(getClass().getName());
    }
    
    public void init() throws Exception{
        addToBuildInfo("This model has no information, it will be used only when test genes are scored.");
    }
    
    public double scoreEntity (BioEntity ent) {
        if (ent.getId("ensembl").equals("")) return Double.NaN;
        
        addToScoringInfo(ent.getId("ensembl"));
        BioEntity be = null;
        BioEntity bestBe = null;
        double min = Double.MAX_VALUE;
        double eval = Double.MAX_VALUE;
        
        Iterator it = parentModel.getEntities().iterator();
        while (it.hasNext()){
            try{
                be = (BioEntity)it.next();
                eval = SOAPClient.runGarvoNo(ent.getId("ensembl"), be.getId("ensembl"));
            } catch (Exception e){
                e.printStackTrace();
            }
            // A failed call leaves eval at its previous value, which is never below min, so
            // failures don't change the best match. Ties keep the first entity.
            if (eval < min){
                min = eval;
                bestBe = be;
            }
        }

        if (bestBe != null)
            ent.getDescrMap().put("BLAST", bestBe.getId("hugo") + " - " + bestBe.getId("ensembl") + " - " + min);
        
        // With no training entities, or only failed calls, this is Double.MAX_VALUE and no
        // description is set.
        return min;
    }
}
