package selbeto.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The class <code>VectorRepresentation</code> represents a vector and provides
 * methods to perform operations on this vector. A single class is used to
 * represent a vector regardless of the actual dimensions of objects being
 * represented by the vector. The representation can either be full or sparse.
 *
 */

public class VectorRepresentation implements Serializable {

	/**
	 * <code>elements</code> is a double[] containing the current vector
	 * representation.
	 * 
	 */
	private double elements[];

	/**
	 * <code>indices</code> is an int[] containing the indices of a sparse
	 * representation. If the vector representation is not sparse, this value is
	 * null.
	 * 
	 */
	private int indices[];

	/**
	 * <code>indexMap</code> is a Map containing the mapping from index to
	 * elements in a sparse representation. If the vector representation is not
	 * sparse, this value is null.
	 * 
	 */
	private Map indexMap;

	/**
	 * Creates a new <code>VectorRepresentation</code> instance using a full
	 * representation of elements.
	 * 
	 * @param elems
	 *            a <code>double[]</code> containing the vector representation.
	 */
	public VectorRepresentation(double[] elems) {
		// Null indices is what marks a full representation.
		this(null, elems);
	}

	/**
	 * Creates a new <code>VectorRepresentation</code> instance using the given
	 * elements and possibly indices.
	 * 
	 * @param inds
	 *            an <code>int[]</code> containing the non-zero indices of the
	 *            vector representation.
	 * @param elems
	 *            an <code>double[]</code> containing the elements of the vector
	 *            representation. In case of a sparse representation, only the
	 *            non-zero elements are provided or only the elements of the non-
	 *            zero indices.
	 */
	public VectorRepresentation(int[] inds, double[] elems) {
		// The array is kept by reference, not copied. In a sparse vector elems[i] is the value at
		// index inds[i], so elems must be at least as long as inds.
		setElements(elems);
		if (inds != null) {
			setIndices(inds);
			setIndexMap(inds, elems);
			setSparse(true);
		}
	}

	/**
	 * Sets the value of the elements of the vector.
	 * 
	 * @param elems
	 *            a <code>double[]</code> representing the vector representation
	 *            to set.
	 */
	private void setElements(double[] elems) {
		elements = elems;
	}

	/**
	 * Sets the value of the indices of the vector.
	 * 
	 * @param inds
	 *            an <code>int[]</code> representing the indices of sparse
	 *            representation
	 */
	private void setIndices(int[] inds) {
		indices = inds;
	}

	/**
	 * set the value of the index map of the vector
	 * 
	 * @param inds
	 *            an <code>int[]</code> representing the indices of sparse
	 *            representation
	 */
	private void setIndexMap(int[] inds, double[] elems) {
		indexMap = new HashMap(inds.length);
		for (int i = 0; i < inds.length; i++) {
			// If inds has a duplicate, the later value wins in the map while indices still lists
			// both.
			indexMap.put(new Integer(inds[i]), new Double(elems[i]));
		}
	}

	/**
	 * Sets the value of whether the representation of the vector is sparse.
	 * 
	 * @param <code>values</code> a <code>boolean</code> representing whether
	 *        the vector representation is sparse.
	 */
	private void setSparse(boolean sp) {
		sparse = sp;
	}

	/**
	 * Gets the elements representing the vector
	 * 
	 * @return a <code>double[]</code> containing the elements constituting the
	 *         vector's representation.
	 */
	public double[] getElements() {
		return elements;
	}

	/**
	 * Gets the indices representing the vector
	 * 
	 * @return an <code>int[]</code> containing the indices of a sparse
	 *         representation.
	 */
	public int[] getIndices() {
		return indices;
	}

	/**
	 * Gets the map from indices to elements representing the vector
	 * 
	 * @return a <code>Map</code> containing the map from indices to elements of
	 *         a vector.
	 */
	public Map getIndexMap() {
		return indexMap;
	}

	/**
	 * Gets the element represented by the given index
	 * 
	 * @param <code>index</code> An <code>int</code> representing the index of
	 *        the wanted element.
	 * 
	 * @return a <code>double</code> containing the element constituting the
	 *         vector's representation at the given index.
	 */
	public double getElement(int index) {
		// A sparse vector returns 0 for any unstored index, but a full vector throws for an index
		// outside the array.
		if (!sparse) {
			return getElements()[index];
		} else {
			if (getIndexMap().containsKey(new Integer(index))) {
				return ((Double) getIndexMap().get(new Integer(index)))
						.doubleValue();
			} else {
				return 0;
			}
		}
	}

	/**
	 * Gets the square of the norm of the vector
	 * 
	 * @return a <code>double</code> representing the square of the norm of the
	 *         vector.
	 */
	public double getNormQuadr() {
		double[] elems = getElements();
		double norm = 0;
		double nrNans = 0;
		for (int i = 0; i < elems.length; i++) {
			if (Double.isNaN(elems[i])) {
				nrNans = nrNans + 1;
			} else {
				norm = norm + Math.pow(elems[i], 2);
			}
		}
		// Scales the sum of squares up to the full length to make up for skipped NaN entries. For
		// example, {3, NaN, 4} gives 25 * 3/2 = 37.5. If every entry is NaN the result is NaN.
		return norm * (elems.length / (elems.length - nrNans));
	}

	/**
	 * Gets the norm of the vector
	 * 
	 * @return a <code>double</code> representing the norm of the vector.
	 */
	public double getNorm() {
		return Math.sqrt(getNormQuadr());
	}

	/**
	 * Creates a new <code>VectorRepresentation</code> representing the sum of
	 * the two provided vectors.
	 * 
	 * @param vec1
	 *            a <code>VectorRepresentation</code> value to be one of the
	 *            summant vectors.
	 * @param <code>vec2</code> a <code>VectorRepresentation</code> value to be
	 *        the other summant vector.
	 * 
	 * @return a <code>VectorRepresentation</code> representing the sum of two
	 *         provided vectors.
	 */
	public static VectorRepresentation sum(VectorRepresentation vec1,
			VectorRepresentation vec2) throws Exception {
		if (vec1.isSparse() || vec2.isSparse()) {
			// Mixing a sparse and a full vector is rejected, not converted.
			if (!(vec1.isSparse() && vec2.isSparse())) {
				throw new Exception(
						"Only two sparse or two non-sparse vector representations can be added!");
			}
			// implementation for sparse representation
			Map indMap1 = vec1.getIndexMap();
			Map indMap2 = vec2.getIndexMap();
			Set referenceSet = new HashSet(indMap1.keySet());
			referenceSet.addAll(indMap2.keySet());
			Vector indResult = new Vector(indMap1.size() + indMap2.size());
			Vector elemResult = new Vector(indMap1.size() + indMap2.size());

			// The result's order follows HashSet iteration, not ascending index. inds and elems
			// stay aligned because both are appended in the same pass.
			for (Iterator i = referenceSet.iterator(); i.hasNext();) {
				Integer ind = (Integer) i.next();
				indResult.add(ind);
				// Every key of the union lies in at least one map, so exactly one branch runs and
				// both lists grow together.
				if (indMap1.containsKey(ind) && indMap2.containsKey(ind)) {
					elemResult.add(new Double(vec1.getElement(ind.intValue())
							+ vec2.getElement(ind.intValue())));
				} else if (indMap1.containsKey(ind)) {
					elemResult.add(new Double(vec1.getElement(ind.intValue())));
				} else if (indMap2.containsKey(ind)) {
					elemResult.add(new Double(vec2.getElement(ind.intValue())));
				}
			}
			int[] inds = new int[indResult.size()];
			double[] elems = new double[elemResult.size()];

			for (int i = 0; i < indResult.size(); i++) {
				inds[i] = ((Integer) indResult.get(i)).intValue();
			}
			for (int i = 0; i < elemResult.size(); i++) {
				elems[i] = ((Double) elemResult.get(i)).doubleValue();
			}
			return new VectorRepresentation(inds, elems);
		} else {
			// implementation for non-sparse representation
			if (vec1.getElements().length != vec2.getElements().length)
				throw new Exception(
						"Vector representations with different dimensions can not be added!");
			double result[] = new double[vec1.getElements().length];
			for (int i = 0; i < vec1.getElements().length; i++) {
				result[i] = vec1.getElement(i) + vec2.getElement(i);
			}
			return new VectorRepresentation(result);
		}
	}

	/**
	 * Creates a new <code>VectorRepresentation</code> representing minus the
	 * provided vectors.
	 * 
	 * @param <code>vec</code> a <code>VectorRepresentation</code> value to be
	 *        multiplied with -1.
	 * 
	 * @return a <code>VectorRepresentation</code> representing minus the
	 *         provided vector.
	 */
	public static VectorRepresentation minus(VectorRepresentation vec) {
		double[] elements = vec.getElements();
		double[] result = new double[elements.length];
		for (int i = 0; i < elements.length; i++) {
			result[i] = -elements[i];
		}
		if (vec.isSparse()) {
			// The result shares the same indices array object with vec, and only the values are
			// negated.
			return new VectorRepresentation(vec.getIndices(), result);
		} else {
			return new VectorRepresentation(result);
		}
	}

	/**
	 * Creates a new <code>VectorRepresentation</code> representing the
	 * difference of the two provided vectors.
	 * 
	 * @param vec1
	 *            a <code>VectorRepresentation</code> value to be substracted
	 *            from.
	 * @param vec2
	 *            a <code>VectorRepresentation</code> value to substract from
	 *            the other vector
	 * 
	 * @return a <code>VectorRepresentation</code> representing the difference
	 *         of two provided vectors.
	 */
	public static VectorRepresentation subtract(VectorRepresentation vec1,
			VectorRepresentation vec2) throws Exception {
		// Inherits sum's rules, so a sparse and a full vector cannot be subtracted.
		return sum(vec1, minus(vec2));
	}

	/**
	 * Calculates the inner product of the two provided vectors.
	 * 
	 * @param vec1
	 *            a <code>VectorRepresentation</code> value to be multiplied
	 *            with the other vector
	 * @param <code>vec2</code> a <code>VectorRepresentation</code> value to be
	 *        multiplied with the other vector
	 * 
	 * @return a <code>double</code> representing the inner product of the two
	 *         provided vectors.
	 */
	public static double innerProduct(VectorRepresentation vec1,
			VectorRepresentation vec2) throws Exception {
		if (vec1.isSparse() || vec2.isSparse()) {
			if (!(vec1.isSparse() && vec2.isSparse())) {
				throw new Exception(
						"Only the inner product of two sparse or two non-sparse vector representations can be calculated!");
			}
			Map indMap1 = vec1.getIndexMap();
			Map indMap2 = vec2.getIndexMap();
			double result = 0.0;

			// Only indices stored in both maps contribute, since an absent index counts as 0.
			for (Iterator i = indMap1.keySet().iterator(); i.hasNext();) {
				Integer ind = (Integer) i.next();
				if (indMap2.containsKey(ind)) {
					result += ((Double) indMap1.get(ind)).doubleValue()
							* ((Double) indMap2.get(ind)).doubleValue();
				}
			}
			return result;
		} else {
			// implementation for non-sparse representation
			if (vec1.getElements().length != vec2.getElements().length)
				throw new Exception(
						"Vector representations with different dimensions can not be multiplied!");
			double[] elementsA = vec1.getElements();
			double[] elementsB = vec2.getElements();
			double result = 0;
			for (int i = 0; i < vec1.getElements().length; i++) {
				// A NaN in either vector makes the whole product NaN.
				result += elementsA[i] * elementsB[i];
			}
			return result;
		}
	}

	/**
	 * Calculates the cosine of the angle between this vector and the provided
	 * vector
	 * 
	 * @param <code>vector</code> a <code>VectorRepresentation</code> value the
	 *        other vector to measure the angle with
	 * 
	 * @return a <code>double</code> representing the cosine of the angle
	 *         between the two vectors.
	 */
	public double cosineOfAngleWith(VectorRepresentation vector)
			throws Exception {
		// A zero vector makes the denominator 0, giving NaN or an infinity.
		return innerProduct(this, vector) / (getNorm() * vector.getNorm());
	}

	/**
	 * Calculates the Pearson correlation between this vector and the provided
	 * vector, ignoring positions where either vector holds NaN
	 * 
	 * @param <code>vector</code> a <code>VectorRepresentation</code> value the
	 *        other vector to correlate with
	 * 
	 * @return a <code>double</code> representing the Pearson correlation
	 *         between the two vectors.
	 */
	public double pearsonCorrelationWith(VectorRepresentation vector)
			throws Exception {
		// The correlation is taken over the positions where
		// neither vector is NaN. The other vector must be at least as long as this one. If no such
		// positions remain, or either side is constant there, the division yields NaN or an
		// infinity.
		double elemsANaN[] = getElements();
		double elemsBNaN[] = vector.getElements();
		Vector noNaNPositions = new Vector();
		for (int i = 0; i < elemsANaN.length; i++) {
			if (!(Double.isNaN(elemsANaN[i]) || Double.isNaN(elemsBNaN[i]))) {
				noNaNPositions.add(new Integer(i));
			}
		}
		double elemsA[] = new double[noNaNPositions.size()];
		double elemsB[] = new double[noNaNPositions.size()];
		for (int i = 0; i < noNaNPositions.size(); i++) {
			int index = ((Integer) noNaNPositions.get(i)).intValue();
			elemsA[i] = elemsANaN[index];
			elemsB[i] = elemsBNaN[index];
		}
		double meanA = 0;
		for (int i = 0; i < elemsA.length; i++) {
			meanA = meanA + elemsA[i];
		}
		meanA = meanA / elemsA.length;

		double meanB = 0;
		for (int i = 0; i < elemsB.length; i++) {
			meanB = meanB + elemsB[i];
		}
		meanB = meanB / elemsB.length;

		double numerator = 0;
		double denomA = 0;
		double denomB = 0;
		for (int i = 0; i < elemsA.length; i++) {
			double devA = elemsA[i] - meanA;
			double devB = elemsB[i] - meanB;
			numerator = numerator + devA * devB;
			denomA = denomA + Math.pow(devA, 2);
			denomB = denomB + Math.pow(devB, 2);
		}
		double denominator = Math.sqrt(denomA * denomB);

		return numerator / denominator;
	}

	/**
	 * Calculates the Tanimoto index of two binary vectors
	 * 
	 * @param <code>vector</code> a <code>VectorRepresentation</code> value with
	 *        which the similarity may be measured.
	 * 
	 * @return a <code>double</code> representing the similarity of the two
	 *         provided vectors.
	 */
	public double tanimoto(VectorRepresentation vector) throws Exception {
		if (this.getElements().length != vector.getElements().length) {
			throw new Exception(
					"Vector representations with different dimensions!");
		}
		double a = 0.0;
		double b = 0.0;
		double c = 0.0;
		// Counts: c for both 1, a for only the other 1, b for only this 1. For example, {1,1,0}
		// against {1,0,1} gives 1/(1+1+1). Two all-zero vectors give 0/0, which is NaN.
		for (int i = 0; i < vector.getElements().length; i++) {
			if (this.getElement(i) == 1.0 && vector.getElement(i) == 1.0) {
				++c;
			} else if (this.getElement(i) == 0.0 && vector.getElement(i) == 1.0) {
				++a;
			} else if (this.getElement(i) == 1.0 && vector.getElement(i) == 0.0) {
				++b;
			} else if (this.getElement(i) == 0.0 && vector.getElement(i) == 0.0) {
				// both zero: not counted
			} else {
				// Any value other than exactly 0.0 or 1.0, including NaN, aborts the whole
				// calculation.
				throw new Exception("Vectors should be binary!");
			}
		}
		return c / (a + b + c);
	}

	/**
	 * Returns whether the vector uses a sparse representation
	 * 
	 * @return <code>true</code> if the vector is sparse, <code>false</code>
	 *         otherwise
	 */
	public boolean isSparse() {
		return sparse;
	}

	/**
	 * Returns whether the vector is totally consisting of elements which are
	 * NaN
	 * 
	 * @return <code>true</code> if the vector only consists of NaN's,
	 *         <code>false</code> otherwise
	 */
	public boolean isNaN() {
		// An empty vector counts as all NaN.
		for (int i = 0; i < this.getElements().length; i++) {
			if (!(Double.isNaN(this.getElements()[i]))) {
				return false;
			}
		}
		return true;
	}

	public boolean equals(Object vector) {
		if (!(vector instanceof VectorRepresentation)) {
			return false;
		}
		VectorRepresentation vec = (VectorRepresentation) vector;
		if (vector == this) {
			return true;
		}
		if (!(this.isSparse() || vec.isSparse())) {
			if (vec.getElements().length != this.getElements().length) {
				return false;
			}
			for (int i = 0; i < this.getElements().length; i++) {
				// With !=, a NaN in a full vector makes it unequal to any other instance.
				if (vec.getElement(i) != this.getElement(i)) {
					return false;
				}
			}
		} else if (this.isSparse() && vec.isSparse()) {
			Map indMap1 = this.getIndexMap();
			Map indMap2 = vec.getIndexMap();
			if (indMap1.size() != indMap2.size()) {
				return false;
			}
			for (Iterator i = indMap1.keySet().iterator(); i.hasNext();) {
				Integer ind = (Integer) i.next();
				if (!indMap2.containsKey(ind)) {
					return false;
				} else {
					// Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0,
					// unlike the != test used for full vectors.
					if (!indMap1.get(ind).equals(indMap2.get(ind))) {
						return false;
					}
				}
			}
		} else {
			// A sparse and a full vector are never equal, even when they hold the same values.
			return false;
		}
		return true;
	}

	public int hashCode() {
		// Made of the values equals compares, so equal vectors share it.
		if (this.isSparse()) {
			return this.getIndexMap().hashCode() + 37;
		}
		int hash = 37;
		for (int i = 0; i < this.getElements().length; i++) {
			// + 0.0 turns -0.0 into 0.0, which != counts as the same value.
			hash = 31 * hash + new Double(this.getElement(i) + 0.0).hashCode();
		}
		return hash;
	}

	/**
	 * Returns a string representation of the vector as
	 * Vector[el1, el2, ..., ele]; for sparse vectors only the stored elements
	 * are listed.
	 * 
	 * @return a <code>String</code> value
	 */
	public String toString() {
		String result = "Vector[";
		if (this.isSparse()) {
			// Only stored values are printed, in indices order, without their positions.
			int[] inds = this.getIndices();
			for (int i = 0; i < inds.length - 1; i++) {
				result = result + this.getElement(inds[i]) + ", ";
			}
			if (inds.length != 0) {
				result = result + this.getElement(inds[inds.length - 1]);
			}
		} else {
			for (int i = 0; i < this.getElements().length - 1; i++) {
				result = result + this.getElement(i) + ", ";
			}
			if (this.getElements().length != 0) {
				result = result + this.getElement(this.getElements().length - 1);
			}
		}
		result += "]";
		return result;
	}

	/**
	 * Returns a tab-separated string representation of the vector as
	 * "el1 el2 ... ele"; for sparse vectors only the stored elements are
	 * listed.
	 * 
	 * @return a <code>String</code> value
	 */
	public String toStringTab() {
		String result = "";
		if (this.isSparse()) {
			int[] inds = this.getIndices();
			for (int i = 0; i < inds.length - 1; i++) {
				result = result + this.getElement(inds[i]) + "\t";
			}
			if (inds.length != 0) {
				result = result + this.getElement(inds[inds.length - 1]);
			}
		} else {
			for (int i = 0; i < this.getElements().length - 1; i++) {
				result = result + this.getElement(i) + "\t";
			}
			if (this.getElements().length != 0) {
				result = result + this.getElement(this.getElements().length - 1);
			}
		}
		return result;
	}

	/**
	 * Set to true only by the constructor, when indices are given.
	 */
	private boolean sparse = false;
}
