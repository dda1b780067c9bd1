/*
 * Finds a putative transcription factor module for the training set with a remote search, then
 * scores test entities one at a time by a remote scan against it. init must run first to set
 * module; it requires all entities to share one species, case ignored, and sends only their
 * non-empty Ensembl ids.
 */
package selbeto;

import selbeto.ext.SOAPClient;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Takes the list of ensembl id's of the model and queries a SOAP web service for a putative module of
 * transcription factors in the training set. Entities are scored against that module with the same service.
 */

public class CisRegModuleModel extends GeneralSubModel{
    
    private String module;
    private Map scoreMap = null;

    public CisRegModuleModel (Model m) throws Exception{
        super(m);
        setUniqueName(getClass().getName());
        setMetaInfo("This submodel searches for a module using Genetic Algorithm in distal regions of the specified set of" +
                    " biological entities.");
    }
    
    public void init() throws Exception{
        Vector ensList = new Vector();
        String species = getParentModel().getEntities().get(0).getSpecies();
        
        addToBuildInfo("<h2>Training information of submodel 'selbeto.CisRegModuleModel'</h2>");
        addToBuildInfo("<h3>Putative module:</h3>");

        Iterator it = getParentModel().getEntities().iterator();
        while (it.hasNext()){
            BioEntity ent = (BioEntity)it.next();
            if (!ent.getSpecies().equalsIgnoreCase(species))
                throw new Exception("Species for all bioentities should be the same");
            
            String ensId = (String)ent.getIds().get("ensembl");
            if (ensId != null && !ensId.equalsIgnoreCase("")){
                ensList.add(ensId);
            }
        }
                
        String factorList = SOAPClient.runCRMSearch(3, 200, ensList);

        //parse the list of factors
        String[] factors = factorList.substring(1, factorList.length() - 1).split(",");
        // Trims each comma-separated factor between the outer brackets, so "[ A, B ,C]" becomes
        // "[A,B,C]".
        factorList = "[";
        for (int i = 0 ; i < factors.length; i++)
            factorList += factors[i].trim() + ",";
        factorList = factorList.substring(0,factorList.length() - 1) + "]";
        module = factorList;
        addToBuildInfo("Putative Module in distal regions for this training set is: <b>" + module + "</b>.");
        System.out.println("Module set to " + module);
    }
    
    public double scoreEntity (BioEntity ent){
        double result = Double.NaN;
        Vector toScore = new Vector();
        // Only this entity's id is sent, so each call makes one remote scan.
        toScore.add(ent.getId("ensembl"));
        
        if (module != null){
            
            try {
                result = SOAPClient.runCRMScan(module, toScore, 200);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // The scan value maps to a score: 0 gives positive infinity, -1 gives NaN, and any other
        // value its reciprocal (0.5 gives 2.0). With no module or a failed call, result stays NaN,
        // and 1/NaN is NaN as well.
        if (result == 0)
            return Double.POSITIVE_INFINITY;
        else if (result == -1)
            return Double.NaN;
        else
            return 1/result;
    }
}
