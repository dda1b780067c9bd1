/*
 * Orders BioEntities ascending by one number chosen by compType: the score under smName, the
 * average rank, or the p-value against bs. Double.compareTo is used, so NaN sorts after every
 * number, even infinity.
 */
package selbeto;

import java.util.Comparator;

public class Comparators implements Comparator{
	
	private String smName;
	public static int DEFAULT_COMP = 1;
	public static int AVG_RANK = 2;
	public static int PVAL = 3;
	private int compType;
	private BioEntitySet bs;
	
	public Comparators (String smName, int comparatorType, BioEntitySet bes){
		this.smName = smName;
		this.compType = comparatorType;
		this.bs = bes;
	}
	
	public int compare (Object left, Object right){
		if (!(left instanceof BioEntity) || !(right instanceof BioEntity)){
			System.out.println("Invalid comparison");
		}
		
		// A non-BioEntity argument is reported, and then the cast throws ClassCastException.
		return compare((BioEntity) left, (BioEntity) right);
	}
	
	public int compare (BioEntity ent1, BioEntity ent2){
		
		Double p1 = null, p2 = null;
		if (compType == DEFAULT_COMP){
			p1 = new Double(ent1.getScore(smName));
			p2 = new Double(ent2.getScore(smName));
		} else if (compType == AVG_RANK){
	      	p1 = new Double(ent1.getAvgRank());
	      	p2 = new Double(ent2.getAvgRank());
		} else if (compType == PVAL){
	     	p1 = new Double(ent1.getPval(bs));
	      	p2 = new Double(ent2.getPval(bs));
		}
      	
      	// Any other compType leaves p1 null, so this line throws NullPointerException.
      	return p1.compareTo(p2);
	}
}
