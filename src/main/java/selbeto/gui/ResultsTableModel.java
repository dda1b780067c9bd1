/*
 * Turns each BioEntity of a set into one table row and picks each cell by its column name. The
 * columns are Name, Ensembl, one per submodel key in the first entity's score map, then AvgRank,
 * Q-value and P-value.
 */
package selbeto.gui;

import selbeto.BioEntity;
import selbeto.BioEntitySet;

import java.util.Iterator;
import java.util.Vector;

public class ResultsTableModel extends GeneralTableModel 
{
	
    public ResultsTableModel(BioEntitySet bes) {
	// add basic columns
        this.addColumnName("Name");
        this.addColumnName("Ensembl");
        
        // add submodel columns
        Vector modelNames = new Vector( bes.get(0).getScoreMap().keySet() );
        Iterator i = modelNames.iterator();
        while (i.hasNext()) {
        	this.addColumnName((String) i.next());
        }
        // add average rank, q-value and p-value columns
        this.addColumnName("AvgRank");
        this.addColumnName("Q-value");
        this.addColumnName("P-value");        
        
        // add BioEntity data (a BioEntitySet object)
        this.addBioEntitySet(bes);
    }
    
    
    public void init() {
    }
    
      
    public Object getValueAt(int rowIndex, int columnIndex) {
    
    	BioEntitySet bes = getBioEntitySet();
    
        BioEntity be = bes.get(rowIndex);
        
        if(be != null) {
        	
            // Lookup is by name, so removing one submodel column does not shift the others; a
            // column named A gives be.getScore("A"), and one named Combined gives the combined
            // score.
            String colName = getColumnName(columnIndex);
                
            if (colName.equals("Name")) {
            	return be.getName();           
            } else if (colName.equals("Ensembl")) {
            	return be.getId("ensembl");
            } else if (colName.equals("Combined")) {
				return new Double(be.getCombinedScore());
            } else if (colName.equals("AvgRank")) {
				return new Double(be.getAvgRank());
            } else if (colName.equals("Q-value")) {
				return new Double(be.getQint(bes));
            } else if (colName.equals("P-value")) {
				return new Double(be.getPval(bes));
			} else {
				return new Double( be.getScore(colName) );
			}
        }
		// Reached when bes.get returns null for this row.
		return null;
    }
	
}
