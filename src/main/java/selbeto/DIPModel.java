/*
 * Collects the DIP interaction partners and SwissProt ids of all training entities into one list,
 * then scores a test entity by how many of its own partners and ids appear there. init must run
 * before scoreEntity, which reads interactions.
 */
package selbeto;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class DIPModel extends GeneralSubModel{

    private Vector interactions;
    
    public DIPModel (Model m) throws Exception{
        super(m);
        setUniqueName("selbeto.DIPModel");
    }

    protected void init()  throws Exception{
        BioEntitySet bes = getParentModel().getEntities();
        interactions = new Vector();
        
        Iterator it = bes.iterator();
        while (it.hasNext()){
            BioEntity be = (BioEntity)it.next();
            Vector ints = new Vector();
            
            try{
                ints = be.getDIPInteractions();
                // A SwissProt id may hold several values joined by '|', and each becomes its own
                // entry. If this step throws, the ids added before the failure are still kept by
                // the addAll below.
                StringTokenizer tokenizer = new StringTokenizer(be.getId("swissprot"),"|");
                while (tokenizer.hasMoreTokens()){
                    ints.add(tokenizer.nextToken());
                }
                be.setUsedToBuild(getUniqueName());
            } catch (Exception e){
                e.printStackTrace();
            }
            interactions.addAll(ints);
        }
        
        addToBuildInfo("Set of interacting proteins: \n");
        Iterator it1 = interactions.iterator();
        while (it1.hasNext()){
        	addToBuildInfo(it1.next() + "\n");
        }
    }
    
    public double scoreEntity (BioEntity entity){
        int hits = 0;
        int norm = 0;

        try{
            Vector test = entity.getDIPInteractions();
            StringTokenizer tokenizer = new StringTokenizer(entity.getId("swissprot"),"|");
            while (tokenizer.hasMoreTokens()){
                test.add(tokenizer.nextToken());
            }
            
            norm = test.size();
            Iterator it = test.iterator();
            while (it.hasNext()){
                String interId = (String)it.next();
                if (interactions.contains(interId)) hits++;
            }
            
        } catch (Exception e){
            e.printStackTrace();
        }
        if (hits == 0) return Double.NaN;
        // Returns the number of ids checked per hit: 6 ids with 2 found gives 3.0, and all found
        // gives 1.0. No hit gives NaN.
        return (double) norm/hits;
    }
}
