package selbeto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
Contains a set of BioEntities.
 */
public class BioEntitySet  implements Serializable {

	/**
	 * Order matters to get, indexOf and set, and the sort methods reorder it in place; duplicates
	 * and nulls are allowed.
	 */
	private Vector bioEnts;

	private String subModelName;

	/** Creates an empty BioEntitySet.
	 */
	public BioEntitySet() {
		this(new Vector(50, 50));
	}

	/** Creates a BioEntitySet containing the BioEntities in set
	 * @param set A Vector with the BioEntities this object will contain.
	 */
	public BioEntitySet(Vector set) {
		// bioEnts is still null here, so addAll copies the elements into a new Vector; later
		// changes to set are not seen by this object.
		setBioEnts(set);
	}

	/** Sets the set of BioEntities the BioEntitySet will hold
	 * @param set A Vector with the BioEntities this object will contain.
	 */
	private void setBioEnts(Vector set) {
		addAll(set);
	}

	/** Gets the set of BioEntities the BioEntitySet holds
	 * @return Vector The set of the BioEntitySet's BioEntities
	 */
	public Vector getBioEnts() {
		return bioEnts;
	}
	/** 
	 * convenience function to call BioEntity.addIdentifier() on all BioEntities in the set
	 * @see BioEntity.addIdentifier()
	 * @param infoType A String denoting the type of identifier to add e.g. "unigene"
	 * @throws Exception If annotation information is not available or not provided
	 */
	public void addIdentifier(String infoType) throws Exception {
		for (Iterator it=iterator(); it.hasNext(); ) {
	  	BioEntity be=(BioEntity)it.next();
	  	be.addIdentifier(infoType);
		}
	}

	/** Gets an Iterator to go over the contained BioEntities
	 * @return Iterator The Iterator needed to iterate over the BioEntities of the BioEntitySet
	 */
	public Iterator iterator() {
		return bioEnts.iterator();
	}

	/** Gets the number of BioEntities contained in the BioEntitySet
	 * @return int The size of the set of BioEntities
	 */
	public int size() {
		return bioEnts.size();
	}

	/** Gets a specific BioEntity
	 * @param i The index of the BioEntity to get
	 * @return BioEntity The BioEntity at the index i, or null if i is beyond the end of the set
	 */
	public BioEntity get(int i) {
		// Only an index past the end yields null; a negative index still throws from Vector.get.
		if (i>=bioEnts.size()) {
			return null;
		} else {
			return (BioEntity) bioEnts.get(i);
		}
	}

	/** Gets the index of a specific BioEntity
	 * @param be The BioEntity the method should return the index of
	 * @return int The index of the BioEntity, or -1 if it is not contained
	 */
	public int indexOf(BioEntity be) {
		return bioEnts.indexOf(be);
	}
	
	/** Gets a specific BioEntity
	 * @param name The name of the BioEntity to get
	 * @return BioEntity The BioEntity with the name, or null if none of the BioEntities matches
	 */
	public BioEntity getByName(String name) {
		for (Iterator i=bioEnts.iterator(); i.hasNext(); ) {
			BioEntity be=(BioEntity) i.next();
			if (be.getName().equals(name)) {
				return be;
			}
		}
		return null;
	}
	
	/** 
	 * Gets the BioEntity which has a given identifier of the given type
	 * @param id the identifier
	 * @param idType the type of the identifier e.g. "unigene" etc.
	 * @return the first BioEntity which has a matching identifier of the checked type, null if none is found
	 */
	public BioEntity getById(String id, String idType) {
		for (Iterator i=bioEnts.iterator(); i.hasNext();) {
			BioEntity be=(BioEntity) i.next();
			// Matches the whole value or one whole id in a "|"-joined list, e.g. id "B" matches "B",
			// "A|B" and "B|C" but not "AB|C".
			if (("|"+be.getId(idType)+"|").indexOf("|"+id+"|")!=-1)
				return be;
		}
		return null;
	}

	/** Adds a BioEntity to the set
	 * @param be The BioEntity to be added
	 */
	public void add(BioEntity be) {
		bioEnts.add(be);
	}

	/** Adds a set of BioEntities to the set
	 * @param set a BioEntity Vector with the BioEntities to be added
	 */
	public void addAll(Vector set) {
		if (bioEnts==null) {
			bioEnts=new Vector();
		}
		for (Iterator i=set.iterator(); i.hasNext();) {
			add((BioEntity) i.next());
		}
	}

	/** Removes all occurrences of a BioEntity from the set
	 * @param beToRemove The BioEntity the method should remove
	 */
	public void remove(BioEntity beToRemove) {
		// Vector.remove(Object) drops only the first occurrence, hence the loop.
		while (contains(beToRemove))
			bioEnts.remove(beToRemove);
	}

	/** Removes a BioEntity from the set
	 * @param entityIndex The index of the BioEntity to be removed
	 */
	public void remove(int entityIndex) {
		bioEnts.remove(entityIndex);
	}

	/** Trim BioEntitySet, remove all null-references  
	 */
	public void trim() {
		// The cast selects remove(BioEntity) rather than remove(int).
		remove((BioEntity) null);	
	}
	
	/** Sets a specific entity
	 * @param index The index at which the entity be should be set.
	 * @param be The BioEntity to be set.
	 * @return The previous BioEntity at this position.
	 */
	public BioEntity set(int index, BioEntity be) {
		return (BioEntity) bioEnts.set(index, be);
	}
	
	/** Clears the set of BioEntities
	 */
	public void clear() {
		bioEnts.clear();
	}

	private final transient Comparator bioEntityComparator =
			new Comparator() {
		public int compare(Object left, Object right) {
			if (!((left instanceof BioEntity)) ||
					!((right instanceof BioEntity))) {
				System.out.println(
						"Invalid comparison");
			}

			// After the message is printed, the cast still throws ClassCastException for a
			// non-BioEntity.
			return compare((BioEntity) left,
					(BioEntity) right);
		}

		public int compare(BioEntity
				ent1, BioEntity ent2) {

			// Double.compareTo gives a total order, unlike <, so NaN sorts after positive
			// infinity.
			Double p1 = new Double(ent1.getScore(subModelName));
			Double p2 = new Double(ent2.getScore(subModelName));
			return p1.compareTo(p2);
		}
	};

	private final transient Comparator rankComparator =
		new Comparator() {
	public int compare(Object left, Object right) {
		if (!((left instanceof BioEntity)) ||
				!((right instanceof BioEntity))) {
			System.out.println(
					"Invalid comparison");
		}

		return compare((BioEntity) left,
				(BioEntity) right);
	}

	public int compare(BioEntity
			ent1, BioEntity ent2) {
		Double p1 = new Double(ent1.getAvgRank());
		Double p2 = new Double(ent2.getAvgRank());
		return p1.compareTo(p2);
	}
	};

	private final transient Comparator pValComparator =
		new Comparator() {
	public int compare(Object left, Object right) {
		if (!((left instanceof BioEntity)) ||
				!((right instanceof BioEntity))) {
			System.out.println(
					"Invalid comparison");
		}

		return compare((BioEntity) left,
				(BioEntity) right);
	}

	public int compare(BioEntity
			ent1, BioEntity ent2) {
		Double p1 = new Double(ent1.getPval(
				BioEntitySet.this));
		Double p2 = new Double(ent2.getPval(
				BioEntitySet.this));
		return p1.compareTo(p2);
	}
	};

	private final transient Comparator bioEntityCombinedScoreComparator =
			new Comparator() {
		public int compare(Object left, Object right) {
			if (!((left instanceof BioEntity)) ||
					!((right instanceof BioEntity))) {
				System.out.println(
						"Invalid comparison");
			}

			return compare((BioEntity) left,
					(BioEntity) right);
		}

		public int compare(BioEntity
				ent1, BioEntity ent2) {

			Double p1 = new Double(ent1.
					getCombinedScore());
			Double p2 = new Double(ent2.
					getCombinedScore());
			// Reversed, so the highest combined score comes first, unlike the ascending
			// comparators above.
			return p2.compareTo(p1);
		}
	};

	
	/** Sorts the set by the scores of the submodel
	 * @param sortBySubModel Use this e.g. "selbeto.HMMModel" for sorting by score assigned by the HMMModel"
	 */
	public void sort(String sortBySubModel) {
		Comparators c = new Comparators(sortBySubModel, Comparators.DEFAULT_COMP, null);
		// Sorts bioEnts in place, changing the indices that get and set use.
		Collections.sort(bioEnts, c);
	}

	public void sortAvgRank() {
		Comparators c = new Comparators("", Comparators.AVG_RANK, null);
		Collections.sort(bioEnts, c);
	}

	public void sortPval() {
		System.out.println("Nr. of BioEntities: " + size());
		System.out.println("Nr. of submodels: " + getNrSmScored());

		Comparators c = new Comparators("", Comparators.PVAL, this);
		System.out.println("Calling collections pval sort...");
		Date start = new Date();
		Collections.sort(bioEnts, c);
		Date end = new Date();
		System.out.println("Sorting finished in " + (end.getTime()-start.getTime()) + " milliseconds");
	}

	public void sortCombinedScore() {
		Collections.sort(bioEnts, bioEntityCombinedScoreComparator);
	}
	
	/** Calculates the intersection between this and a supplied BioEntitySet object
	 * @param bes The BioEntitySet this object is intersected with
	 * @return BioEntitySet A new BioEntitySet containing only those BioEntities contained by both the src and 
	 * the supplied BioEntitySet.
	 * @see intersection()
	 */
	public BioEntitySet intersectionWith(BioEntitySet bes){
		return intersection(this, bes);
	}
	
	/** Calculates the merge between this and a supplied BioEntitySet object
	 * @param bes The BioEntitySet this object is merged with
	 * @return BioEntitySet A new BioEntitySet containing the BioEntities of both BioEntitySets
	 */
	public BioEntitySet mergeWith(BioEntitySet bes) {
		return merge(this, bes);
	}
	
	/** Calculates the intersection between two BioEntitySet objects
	 * @param bes1 a BioEntitySet object
	 * @param bes2 another BioEntitySet object
	 * @return BioEntitySet A new BioEntitySet containing only those BioEntities contained by both sets
	 */
	public static BioEntitySet intersection (BioEntitySet bes1, BioEntitySet bes2) {
		BioEntitySet result=new BioEntitySet();
		for (Iterator i=bes1.iterator(); i.hasNext();) {
			BioEntity be=(BioEntity) i.next();
			// Keeps bes1's order and multiplicity; membership uses equals through Vector.contains.
			if (bes2.contains(be)) {
				result.add(be);
			}
		}
		return result;
	}
	
	/** Merges two BioEntitySet objects
	 * @param bes1 a BioEntitySet object
	 * @param bes2 another BioEntitySet object
	 * @return BioEntitySet A new BioEntitySet containing the BioEntities of bes1 followed by those of bes2
	 */
	public static BioEntitySet merge (BioEntitySet bes1, BioEntitySet bes2) {
		BioEntitySet result=new BioEntitySet();
		// No duplicates are removed; an entity in both sets appears twice.
		result.addAll(bes1.getBioEnts());
		result.addAll(bes2.getBioEnts());
		return result;
	}

	/** Determines if a certain entity is contained in the BioEntitySet
	 * @param be the BioEntity to be checked for
	 * @return boolean true if the BioEntity is contained within the set, false if not
	 */
	public boolean contains(BioEntity be) {
		return bioEnts.contains(be);
	}
	
	/** Determines the entities that show redundancy within the set
	 * @return BioEntitySet the entities which are at least twice in the set
	 */
	public BioEntitySet getRedundancy() {
		// The clone is a new Vector holding the same references, so nulling its slots leaves this
		// set unchanged.
		BioEntitySet remaining=(BioEntitySet)this.clone();
		BioEntitySet result=new BioEntitySet();
		// An entity present n times is added n-1 times: [a,b,a,a] gives [a,a], because later
		// copies are already nulled in remaining when their turn comes.
		for (int i=0; i<size(); i++) {
			BioEntity be=get(i);
			remaining.set(i, null);
			int ix=remaining.indexOf(be);
			while (ix!=-1) {
				remaining.set(ix, null);
				result.add(be);
				ix=remaining.indexOf(be);
			}
		}
		return result;
	}
	
	
	public int countUsedToBuild(String smName){
  int cnt = 0;
    for (Iterator i=iterator(); i.hasNext();) {
      BioEntity be=(BioEntity)i.next();
      if (be.checkUsedToBuild(smName))
        cnt++;
    }
    return cnt;
	}

	/** Returns a copy of this BioEntitySet
	 */
	public Object clone() {
		return new BioEntitySet((Vector) getBioEnts().clone());
	}
	
	public void countScored(String smName){
	  int cnt = 0;
	  for (Iterator i=iterator(); i.hasNext();) {
	    BioEntity be=(BioEntity)i.next();
	    if (!Double.isNaN(be.getScore(smName)))
	      cnt++;
	    }
    // Cached per submodel name; getNrScored reuses the cached count until countScored is called
    // again.
    nrScored.put(smName, new Integer(cnt));
	}

	public int getNrScored(String smName) {
	  if (!nrScored.containsKey(smName))
	    countScored(smName);
	  return ((Integer)nrScored.get(smName)).intValue();
	}


	/**
	 * Writes the set with its entities and the nrScored cache; the transient comparators are not
	 * written, readResolve makes them anew.
	 */
	public void serialize(File file) throws Exception {
		FileOutputStream f = new FileOutputStream(file);
		ObjectOutputStream s = new ObjectOutputStream(f);
		s.writeObject(this);
		s.flush();
		s.close();
	}
  	

	/**
	 * Field initializers do not run when a set is read back, so a copy made by the constructor
	 * takes its place and gets the transient comparators again.
	 */
	private Object readResolve() {
		BioEntitySet set = new BioEntitySet(bioEnts);
		set.subModelName = subModelName;
		set.nrScored = nrScored;
		return set;
	}

	public static BioEntitySet deserialize(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		ObjectInputStream s = new ObjectInputStream(in);
		return (BioEntitySet)s.readObject();
	}

	public int getNrSmScored(){
		// The count comes from the first entity only, so all entities are taken to carry the same
		// score entries; an empty set has none.
		BioEntity be = get(0);
		if (be == null) return 0;
		return be.getScoreMap().size();
	}

	/**
	 * Checks if this <code>BioEntitySet</code> is scored with a certain <code>Submodel</code>.
	 * @param smName the name of the <code>Submodel</code>
	 * @return <code>true</code> if every <code>BioEntity</code> contained in this <code>BioEntitySet</code>
	 * is scored with this <code>GeneralSubModel</code>. <code>false</code> otherwise.
	 */
	public boolean scoredWith(String smName) {
		// An empty set counts as scored.
		Iterator it = this.iterator();
		boolean scored = true;
		while (it.hasNext()) {
			BioEntity be = (BioEntity) it.next();
			if (be.getScoreMap().get(smName) == null) {
				scored = false;
			}
		}
		return scored;
	}

	public void resetScores() {
		for (Iterator i=iterator(); i.hasNext();) {
			BioEntity be=(BioEntity) i.next();
			be.resetScores();
		}
	}
	
	public void resetScoresFor(String smName) {
		for (Iterator i=iterator(); i.hasNext();) {
			BioEntity be=(BioEntity) i.next();
			be.resetScoresFor(smName);
		}
	}
	
	public void resetPvals(){
		for(Iterator i = iterator(); i.hasNext(); ){
			BioEntity be = (BioEntity)i.next();
			be.resetPval();
		}
	}

	public void resetRankings(){
		for(Iterator i = iterator(); i.hasNext(); ){
			BioEntity be = (BioEntity)i.next();
			be.resetRankings();
		}
	}

	public void resetRankingsFor(String smName){
		for(Iterator i = iterator(); i.hasNext(); ){
			BioEntity be = (BioEntity)i.next();
			be.resetRankingsFor(smName);
		}
	}

	public static void main(String[] args) throws Exception
	{

	}
	/**
	 * Not transient, so cached counts travel with a serialized set.
	 */
	private HashMap nrScored = new HashMap();
}
