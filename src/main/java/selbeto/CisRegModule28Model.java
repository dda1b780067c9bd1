/*
 * Finds a putative transcription factor module for the training set through a remote search, then
 * scores a whole test set in one remote scan against it. init must run before scoring: it checks
 * that all entities share one species, sends their non-empty Ensembl ids to the search, and
 * normalises the returned bracketed factor list into module. scoreEntities sends all test ids at
 * once and turns each returned value into a score stored on the entity under the class name, while
 * scoreEntity always returns 0.
 */
package selbeto;

import selbeto.ext.SOAPClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Takes the list of ensembl id's of the model and queries a SOAP web service for a putative module of
 * transcription factors in the training set. Entities are scored against that module with the same service.
 */

public class CisRegModule28Model extends GeneralSubModel{
    
    private String module;
    private Map scoreMap = null;

    public CisRegModule28Model (Model m) throws Exception{
        super(m);
        setUniqueName(getClass().getName());
        setMetaInfo("This submodel searches for a module using Genetic Algorithm in distal regions of the specified set of" +
                    " biological entities.");
    }
    
    public void init() throws Exception{
        Vector ensList = new Vector();
        // The first entity's species is the reference; any entity whose species differs, ignoring
        // case, aborts init with an exception.
        String species = getParentModel().getEntities().get(0).getSpecies();
        
        addToBuildInfo("<h2>Training information of submodel 'selbeto.CisRegModule28Model'</h2>");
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

        String factorList = SOAPClient.runCRM28Search(5, 200, ensList);

        //parse the list of factors
        String[] factors = factorList.substring(1, factorList.length() - 1).split(",");
        // Rebuilding from the trimmed factors turns a reply like "[ A, B ,C]" into "[A,B,C]"; the
        // substring before the split assumes the first and last characters are the brackets.
        factorList = "[";
        for (int i = 0 ; i < factors.length; i++)
            factorList += factors[i].trim() + ",";
        factorList = factorList.substring(0,factorList.length() - 1) + "]";
        module = factorList;
        addToBuildInfo("Putative Module in distal regions for this training set is: <b>" + module + "</b>.");
        System.out.println("Module set to " + module);
        System.out.println(new Date() + ": selbeto.CisRegModule28Model built.");
    }
    
    public ArrayList scoreEntities(Vector entities){
        resetScoringInfo();
        addToScoringInfo("Scoring information for scoring with submodel "+getUniqueName()+"\n");
        ArrayList results = new ArrayList();
        Vector toScore = new Vector();
        for (int i = 0; i < entities.size(); i++){
            BioEntity be = (BioEntity)entities.get(i);
            addToScoringInfo(be.toString());
            toScore.add(be.getId("ensembl"));
        }
        
        Map scoredMap = new TreeMap();
        if (module != null){
            
            try {
                String s = SOAPClient.runCRM28Scan(module, toScore, 200);
           
                // Each reply line is read as "id|value"; a later line with the same id overwrites
                // an earlier one, and a failure partway through keeps the lines already parsed.
                String[] genes = s.split("\n");
                for (int i = 0; i < genes.length; i++){
                    String[] vals = genes[i].split("\\|");
                    scoredMap.put(vals[0], new Double(vals[1]));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        //zip the results
        for (int i = 0; i < entities.size(); i++){
            BioEntity be = (BioEntity)entities.get(i);
            
            Double res = (Double)scoredMap.get(be.getId("ensembl"));
            double pval;
            // A score is the reciprocal of the returned value (4.0 gives 0.25). Ids absent from
            // the reply get NaN, and so does every id when module is null or the scan failed.
            if (res == null) {
                pval = Double.NaN; //no match
            } else if (res.doubleValue() == 0.0){
                pval = Double.POSITIVE_INFINITY; //infinite distance
            } else {
                pval = 1/res;
            }
            be.setScore(getUniqueName(), pval);
            results.add(i,new Double(pval));
            addToScoringInfo("" + pval);
        }
        
        return results;
    }
    
    public double scoreEntity(BioEntity ent){
        return 0;
    }
}
