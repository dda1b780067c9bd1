package taltelor.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** An object of this class can be used to store a sparse vector of 
  * TFxIDF weights together with the ids of the corresponding words/features.
  * This structure is meant to represent a docterm vector or a geneword
  * vector. The entries are kept both sorted by id and sorted by weight
  * (descending).
  */

public class DocTermVector implements Serializable {    


/**
 * The id-ordered arrays are parallel, so index i of each refers to the same entry. The
 * weight-ordered arrays are parallel in the same way. They start empty so getters never return
 * null. The term arrays stay empty when the vector is built without terms.
 */
private int[] idsById = new int[0];
private double[] weightsById = new double[0];
private String[] termsById = new String[0];
private int[] idsByWeight = new int[0];
private double[] weightsByWeight = new double[0];
private String[] termsByWeight = new String[0];
private double[] weightsByTerm = new double[0];
private Gene gene;
private Entry entry;


/**
 * Reorders the caller's inps and ws in place. The stored arrays are copies, so they keep the id
 * order after the second sort.
 */
public DocTermVector(int[] inps, double[] ws) {
  // store input params
  // in class sorted by ids
  if (inps.length != 0) {
    // Skipped for empty input because sortById would read index 0 of an empty array.
    sortById(inps,ws,0,inps.length-1);
    setWordIds(inps);
    setWordWeights(ws);
    
    // sort input params by weights descending
    // and store sorted input params in class
    sortByWeight(ws,inps,0,inps.length-1);
    // Must follow setWordIds and setWordWeights, since sortByWeight reorders the same arrays.
    setWordIdsByWeight(inps);
    setWordWeightsByWeight(ws);
  }
}

/**
 * ws and wrs must be at least as long as inps. All three are reordered in place.
 */
public DocTermVector(int[] inps,String[] wrs, double[] ws) {
  // store input params
  // in class sorted by ids
  if (inps.length != 0) {

    sortById(inps,ws,wrs,0,inps.length-1);
    setWordIds(inps);
    setWordWeights(ws);
    setWordTerms(wrs);
    

    // sort input params by weights descending
    // and store sorted input params in class
    sortByWeight(ws,inps,wrs,0,inps.length-1);
    setWordIdsByWeight(inps);
    setTermsByWeight(wrs);
    setWordWeightsByWeight(ws);
  }
}


/**
 * The loop is driven by inps alone, so ws must hold at least as many elements. Elements must be
 * Integer and Double, or the casts fail.
 */
public DocTermVector(Vector inps, Vector ws) {
  // intialize local arrays 
  int[] ind = new int[inps.size()];
  double[] entr = new double[ws.size()];
  int counter = 0;
    
  // get int from inp and store it in an array
  // get double from ws and store it in an array
  for (Enumeration help_inp = inps.elements(), help_ws = ws.elements();
		   help_inp.hasMoreElements();) {

	ind[counter]=((Integer)help_inp.nextElement()).intValue();
	entr[counter]= ((Double)help_ws.nextElement()).doubleValue();
	counter++;
  }
	
  // check whether something was supplied at all -> if nothing, do nothing
  if (ind.length != 0) {
    // store input params
	// in class sorted by ids
    sortById(ind,entr,0,ind.length-1);
    setWordIds(ind);
    setWordWeights(entr);
    

    // sort input params by weights descending
	// and store sorted input params in class
    sortByWeight(entr,ind,0,ind.length-1);
    setWordIdsByWeight(ind);
    setWordWeightsByWeight(entr);
  }
}

/**
 * All three vectors must be the same size with Integer, String and Double elements.
 */
public DocTermVector(Vector inps,Vector wrs, Vector ws) {
  // intialize local arrays 

  int[] ind = new int[inps.size()];
  for (int i = 0;i<inps.size();i++) {
    ind[i]=((Integer)inps.get(i)).intValue();
  }

  String[] wr = new String[wrs.size()];
  for (int i = 0;i<wrs.size();i++) {
    wr[i]=((String)wrs.get(i));
  }

  double[] entr = new double[ws.size()];
  for (int i = 0;i<ws.size();i++) {
    entr[i]= ((Double)ws.get(i)).doubleValue();
  }
	
  // check whether something was supplied at all -> if nothing, do nothing
  if (ind.length != 0) {
    // store input params
	// in class sorted by ids
    sortById(ind,entr,wr,0,ind.length-1);
    setWordIds(ind);
    setWordWeights(entr);
    setWordTerms(wr);
    
    // sort input params by weights descending
	// and store sorted input params in class
    sortByWeight(entr,ind,wr,0,ind.length-1);
    setWordIdsByWeight(ind);
    setTermsByWeight(wr);
    setWordWeightsByWeight(entr);
  }
}

/**
 * Empty vector: all arrays are empty and getNorm returns 0.
 */
public DocTermVector() {
  super();
}

/**
 * Quicksort ascending by id over the inclusive range low..high, moving weights in step. The order
 * among equal ids is not preserved.
 */
private static void sortById(int[] input, double[] weights,int low,int high) {
  int l = low;
  int h = high;
  
  double pivot = input[(low+high)/2];
  
  do {
	while (input[l] < pivot ) l++;
	while (input[h] > pivot ) h--;
	// Swapping when l equals h also steps both indices past the pivot, so the loop always ends.
	if (l <= h) {
		double h1 = weights[l];
		weights[l]=weights[h];
		weights[h]=h1;
		int h2 = input[l];
		input[l++]=input[h];
		input[h--]=h2;
	}
  }
  while (l<=h);

  // Recurse on the two parts left after l and h cross.
  if (low < h) sortById(input,weights,low,h);
  if (l < high) sortById(input,weights,l,high);
}

private static void sortById(int[] input,double[] weights,String[] terms,int low,int high) {

  int l = low;
  int h = high;
  
  double pivot = input[(low+high)/2];
  
  do {
	while (input[l] < pivot ) l++;
	while (input[h] > pivot ) h--;
	if (l <= h) {
		double h1 = weights[l];
		weights[l]=weights[h];
		weights[h]=h1;
		String h3= terms[l];
		terms[l]=terms[h];
		terms[h]=h3;
		int h2 = input[l];
		input[l++]=input[h];
		input[h--]=h2;
	}
  }
  while (l<=h);

  if (low < h) sortById(input,weights,terms,low,h);
  if (l < high) sortById(input,weights,terms,l,high);
}

/**
 * Quicksort descending by input. The array passed as ids is reordered in step.
 */
private static void sortByWeight(double[] input, int[] ids,int low,int high) {
  int l = low;
  int h = high;
  
  double pivot = input[(low+high)/2];
  
  do {
	while (input[l] > pivot ) l++;
	while (input[h] < pivot ) h--;
	if (l <= h) {
		int h1 = ids[l];
		ids[l]=ids[h];
		ids[h]=h1;
		double h2 = input[l];
		input[l++]=input[h];
		input[h--]=h2;
	}
  }
  while (l<=h);

  if (low < h) sortByWeight(input,ids,low,h);
  if (l < high) sortByWeight(input,ids,l,high);
}

private static void sortByWeight(double[] input,int[] ids,String[] wrs,int low,int high) {

  int l = low;
  int h = high;
  
  double pivot = input[(low+high)/2];
  
  do {
	while (input[l] > pivot ) l++;
	while (input[h] < pivot ) h--;
	if (l <= h) {
		int h1 = ids[l];
		ids[l]=ids[h];
		ids[h]=h1;
		String h3= wrs[l];
		wrs[l]=wrs[h];
		wrs[h]=h3;
		double h2 = input[l];
		input[l++]=input[h];
		input[h--]=h2;
	}
  }
  while (l<=h);

  if (low < h) sortByWeight(input,ids,wrs,low,h);
  if (l < high) sortByWeight(input,ids,wrs,l,high);
}

public static void sortByTerm(String[] wrs) {

  

}




/**
 * Both arrays are divided by the same norm, so the two orderings stay consistent. For example,
 * weights 3 and 4 have norm 5 and become 0.6 and 0.8. A zero vector gives 0/0, which is NaN in
 * double arithmetic.
 */
public void normalize() {
  // get both arrays that are stored in the class
  double[] h1=getWordWeights();
  double[] h2=getWordWeightsByWeight();

  // calculate norm
  double norm=getNorm();

  // divide both weight arrays elementwise by the norm
  double[] dec1=new double[h1.length];
  double[] dec2=new double[h2.length];
  for (int i=0;i<h1.length;i++) dec1[i]=h1[i]/norm;
  for (int i=0;i<h2.length;i++) dec2[i]=h2[i]/norm;
	
  // store them in class
  setWordWeights(dec1);
  setWordWeightsByWeight(dec2);
}

/**
 * Cosine similarity. For example, {1:0.6, 2:0.8} against {2:1.0} gives dot 0.8 and norms 1 and 1,
 * so 0.8.
 */
public double measureSimilarity(DocTermVector dv) {
  // initialize cos of angle
  double cos=0.;
          
  // get both arrays of this vector that are stored in the class
  int[] h_own_ids = getWordIds();
  double[] h_own_weights = getWordWeights();

  // get both arrays of dv that are stored in the class
  int[] h_others_ids =  dv.getWordIds();
  double[] h_others_weights = dv.getWordWeights();

  // run through the arrays 
  // and add the idw.weight products to the scalar product   
  int i=0, j=0;
  // Both id arrays are ascending, so one merge walk finds every shared id in linear time.
  boolean doMore = (i<h_others_ids.length&j<h_own_ids.length);
  while (doMore) {
    if (h_others_ids[i]<h_own_ids[j]) {
      i++;
    }
    else if (h_others_ids[i]>h_own_ids[j]) {
      j++;
    }
    else {
      cos += h_others_weights[i++]*h_own_weights[j++];
    }
    doMore = (i<h_others_ids.length&j<h_own_ids.length);
  }

  // if the vectors cosists of 0 only, the norm product in the denominator is
  // zero; thus handle all divisions by 0 as setting the similarity measure to be 0.
  double div=0d;
  // Double division never throws, so a zero norm is caught by the explicit check.
  try {
    div=getNorm()*dv.getNorm(); 
    if (div == 0d) cos = 0.;
    else cos = cos/div;
  }
  catch (ArithmeticException ae) {cos = 0.;}
          
  return cos;
}


/**
 * Euclidean length of the id-ordered weights. It is 0 for an empty vector.
 */
public double getNorm() {
  // get list of weights
	double[] zws = getWordWeights();
	// compute sum of squared weights
	double sum = 0;
	for (int i=0;i<zws.length;i++) sum+=Math.pow(zws[i],2);
	// return norm
	return Math.sqrt(sum);
}

/**
 * The getters return the internal arrays themselves. Changing one also desynchronizes it from its
 * other ordering.
 */
public int[] getWordIds() {
  return idsById;
}

public int[] getWordIdsByWeight() {
  return idsByWeight;
}

public double[] getWordWeights() {
  return weightsById;
}

public double[] getWordWeightsByWeight() {
  return weightsByWeight;
}

public String[] getWordTerms() {
  return termsById;
}

public String[] getTermsByWeight() {
  return termsByWeight;
}

public double[] getWeightsByTerm() {
  return weightsByTerm;
}

/**
 * The setters copy, so later in-place sorting of the source leaves the stored order intact.
 */
private void setWordWeights(double[] inp) {
  weightsById = new double[inp.length];
  for (int i =0; i<inp.length;i++) {
    weightsById[i]=inp[i];
  }
}

private void setWordIds(int[] inp) {
  idsById = new int[inp.length];
  for (int i =0; i<inp.length;i++) {
    idsById[i]=inp[i];
  }
}

private void setWordIdsByWeight(int[] inp) {
  idsByWeight = new int[inp.length];
  for (int i =0; i<inp.length;i++) {
    idsByWeight[i]=inp[i];
  }
}

private void setWordWeightsByWeight(double[] inp) {
  weightsByWeight = new double[inp.length];
  for (int i =0; i<inp.length;i++) {
    weightsByWeight[i]=inp[i];
  }
}

private void setWordTerms(String[] inp) {
  termsById = new String[inp.length];
  for (int i =0; i<inp.length;i++) {
    termsById[i]=inp[i];
  }
}

private void setTermsByWeight(String[] inp) {
  termsByWeight = new String[inp.length];
  for (int i =0; i<inp.length;i++) {
    termsByWeight[i]=inp[i];
  }
}

/**
 * pos is an index in id order and must be within range.
 */
public int getWordIdAt(int pos) {
  return idsById[pos];
}

public double getWordWeightAt(int pos) {
  return weightsById[pos];
}

public boolean containsId(int id) {
  if (indexOfId(id)!=-1)
    return true;
  return false;
}

/**
 * Returns the first matching index, or -1 when the id is absent.
 */
public int indexOfId(int id) {
  int[] winds = getWordIds();
  for (int i = 0; i < winds.length; i++) {
    if (winds[i]==id) return i;
  }
  return -1;
}

/**
 * Counts stored entries, including any whose weight is zero.
 */
public int getNbrofNonZeros() {
  return getWordWeights().length;
}

public Gene getGene() {
  return gene;
}

public void setGene(Gene gene) {
  this.gene = gene;
}

public void setEntry(Entry entry) {
  this.entry = entry;
}
  
public Entry getEntry() {
  return entry;
}


public String toString()  {

  int[] inp= getWordIds();
  String ini="WIDs [";
  for (int i=0;i<inp.length;i++) {
    ini+=inp[i];
    if (i<inp.length-1) ini+=", ";
  }
  ini+="]<br>\n";
  double[] ist = getWordWeights();
  ini+="WWeights [";
  for (int i=0;i<ist.length;i++) {
    ini+=ist[i];
    if (i<ist.length-1) ini+=", ";
  }
  ini+="]<br>\n";

  int[] inps= getWordIdsByWeight();
  ini+="WIDs Sorted [";
  for (int i=0;i<inps.length;i++) {
    ini+=inps[i];
    if (i<inps.length-1) ini+=", ";
  }
  ini+="]<br>)\n";
  double[] ists = getWordWeightsByWeight();
  ini+="WWeights Sorted [";
  for (int i=0;i<ists.length;i++) {
    ini+=ists[i];
    if (i<ists.length-1) ini+=", ";
  }
  ini+="]<br>)\n";
  
  return ini;
}

/**
 * Writes at most maxterms rows in descending weight order. Rows with a null term are skipped but
 * still count toward the limit; a vector built without terms gives an empty string.
 */
public String toASCII(int maxterms) {
  StringBuffer result = new StringBuffer();
  int max_num_terms = Math.min(maxterms,termsByWeight.length);
  for (int i=0 ; i<max_num_terms ; i++) {
    if (termsByWeight[i]!=null) {
      result.append(idsByWeight[i]+"\t"+termsByWeight[i]+"\t"+weightsByWeight[i]+"\n");
    }
  }
  return result.toString();
}



/**
 * Sums weights of ids present in both vectors. For example, {1:0.5, 3:0.2} and {3:0.1, 4:0.7} give
 * {1:0.5, 3:0.3, 4:0.7}. The result is not normalized and has no terms.
 */
public DocTermVector merge(DocTermVector other) {
  // create new input for arrays
  Vector inps = new Vector();
  Vector ws = new Vector();
  // get both arrays of this vector that are stored in the class
  int[] h_obj_ids = getWordIds();
  double[] h_obj_weights = getWordWeights();
  
  // get both arrays of the other vector that are stored in the class
  int[] h_other_ids =  other.getWordIds();
  double[] h_other_weights = other.getWordWeights();
  
  // run through both id-sorted arrays and merge them,
  // summing the weights of ids that occur in both
  int i=0, j=0;
  boolean doMore = (i<h_obj_ids.length&j<h_other_ids.length);
  
  while (doMore) {
		  
	if (h_obj_ids[i]<h_other_ids[j]) {
	  inps.addElement(new Integer(h_obj_ids[i]));
	  ws.addElement(new Double(h_obj_weights[i++]));
	}
	else if (h_obj_ids[i]>h_other_ids[j]) {
	  inps.addElement(new Integer(h_other_ids[j]));
	  ws.addElement(new Double(h_other_weights[j++]));
	}
	else {
	  inps.addElement(new Integer(h_obj_ids[i]));
	  double h=h_obj_weights[i++]+h_other_weights[j++];
	  ws.addElement(new Double(h));
	}
	doMore = (i<h_obj_ids.length&j<h_other_ids.length);
  }
  // Only one side can have entries left. Its remainder is already ascending and is appended as is.
  if (i==h_obj_ids.length) {
	while (j<h_other_ids.length){
	  inps.addElement(new Integer(h_other_ids[j]));
	  ws.addElement(new Double(h_other_weights[j++]));
	}
  }
  else {
	while (i<h_obj_ids.length) {
	  inps.addElement(new Integer(h_obj_ids[i]));
	  ws.addElement(new Double(h_obj_weights[i++]));
	}
  }
  return  new DocTermVector(inps,ws);
}

public DocTermVector copy() {
  // Terms, gene and entry are not carried into the copy. The weight order is rebuilt from the
  // id-ordered arrays, passed as copies because the constructor sorts them in place.
  return new DocTermVector(this.idsById.clone(), this.weightsById.clone());
}

}
