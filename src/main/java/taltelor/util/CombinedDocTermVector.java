/*
 * Collects one DocTermVector per gene, plus the ids that had none. finalize then averages the
 * vectors into mean, which toASCII prints. Vectors must be added before finalize, and before
 * finalize runs, toASCII prints an empty vector.
 */
package taltelor.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The mean of the DocTermVectors of a set of genes, over the union of their terms, with the ids
 * for which no vector was found.
 */
public class CombinedDocTermVector implements Serializable {

  private Vector vectors = new Vector();
  private Vector notFound = new Vector();
  private DocTermVector mean = new DocTermVector();

  public void addOneVector(DocTermVector v) {
    vectors.add(v);
  }

  public void addNotFound(String id) {
    notFound.add(id);
  }

  /** Builds the mean vector from the added ones; running it again gives the same result. */
  public void finalize() {
    // The TreeMap keeps word ids ascending, so the mean's arrays come out in id order.
    Map sums = new TreeMap();
    Map terms = new HashMap();
    for (Iterator it = vectors.iterator(); it.hasNext();) {
      DocTermVector v = (DocTermVector) it.next();
      int[] ids = v.getWordIds();
      double[] weights = v.getWordWeights();
      String[] words = v.getWordTerms();
      for (int i = 0; i < ids.length; i++) {
        Integer id = new Integer(ids[i]);
        Double sum = (Double) sums.get(id);
        // A term missing from a vector adds nothing. Example: term 7 with weight 0.4 in one of two
        // vectors sums to 0.4 and averages to 0.2.
        sums.put(id, new Double(weights[i] + (sum == null ? 0 : sum.doubleValue())));
        // The words array may be shorter than ids. The last non-null term seen for an id is the
        // one kept.
        if (i < words.length && words[i] != null) {
          terms.put(id, words[i]);
        }
      }
    }
    int[] ids = new int[sums.size()];
    String[] words = new String[sums.size()];
    double[] weights = new double[sums.size()];
    int i = 0;
    for (Iterator it = sums.keySet().iterator(); it.hasNext(); i++) {
      Integer id = (Integer) it.next();
      ids[i] = id.intValue();
      words[i] = (String) terms.get(id);
      // The divisor is the number of vectors, not the number of vectors that contain the term.
      weights[i] = ((Double) sums.get(id)).doubleValue() / vectors.size();
    }
    mean = new DocTermVector(ids, words, weights);
  }

  public Vector getNotFound() {
    return notFound;
  }

  /** "id TAB term TAB weight" lines by falling weight, as DocTermVector.toASCII writes them. */
  public String toASCII(int maxterms) {
    return mean.toASCII(maxterms);
  }
}
