/*
 * Performs agglomerative clustering with Ward's update on a condensed distance vector whose
 * entries list pairs (0,1),(0,2),...,(0,n-1),(1,2),... row by row. Each step picks the smallest
 * remaining distance, maps its position to a cluster pair through the parallel from/to vectors
 * built by makeFrom and makeTo, records both clusters' parent node, updates distances to the
 * merged cluster and drops the absorbed one. The result lists each leaf's and internal node's
 * parent id, and clusterLinkage cuts that tree into a requested number of flat clusters. makeFrom
 * and makeTo share the static recursiveTempVec buffer.
 */
package taltelor.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
* Computes a linkage vector from a distance matrix. The linkage
* is described in the format suitable for use in MATLAB's dendrogram.
*/
public class Linkage {
  public static Vector calculateLinkage(double[][] distMatrix, String method) {
    // Only the upper triangle (j > i) is read, so the diagonal and lower half are ignored; a 5 by
    // 5 matrix yields 10 entries ordered (0,1),(0,2),(0,3),(0,4),(1,2),...
    Vector dists = new Vector(calculateNrOfComparisons(distMatrix.length));
    for (int i = 0; i < distMatrix.length; i++) {
      for (int j = i+1; j < distMatrix.length; j++) {
        dists.add(new Double(distMatrix[i][j]));
      }
    }
    return calculateLinkage(dists, method);
  }
  
  private static Vector calculateLinkage(Vector dists, String method) {
    int nrOfElements = calculateNrOfElements(dists.size());
    Vector linkage;
    // Works on a copy because distances are overwritten and removed as clusters merge, leaving the
    // caller's vector untouched.
    Vector distVec = (Vector) dists.clone();
    
    // nodeSizes, clusterTags and distVec are all indexed by current cluster position 0..count-1
    // and shrink together after each merge.
    Vector nodeSizes = new Vector(nrOfElements);
    for (int i = 0; i < nrOfElements; i++) nodeSizes.add(new Integer(1));
    
    // clusterTags[i] holds the node id of the cluster currently at position i
    Vector clusterTags = new Vector(nrOfElements);
    for (int i = 0; i < nrOfElements; i++) clusterTags.add(new Integer(i));
    
    linkage = new Vector(nrOfElements);
    // One slot per leaf; a further slot is appended at each merge for the new node, so node ids
    // equal their linkage indices.
    for (int i = 0; i < nrOfElements; i++) linkage.add(null);
    
    // linkage[i] holds the id of the node into which element or node i is merged;
    // new nodes are numbered from nrOfElements upwards
    
    int count = nrOfElements;
    // n elements need n-1 merges; merge clusterId creates node nrOfElements + clusterId - 1, so
    // with 5 elements the new nodes are 5, 6, 7 and 8.
    for (int clusterId = 1; clusterId < nrOfElements; clusterId++) {
      // Rebuilt each pass because the pair order depends on the current cluster count; for count 4
      // pairFrom is 0,0,0,1,1,2 and pairTo is 1,2,3,2,3,3.
      Vector pairFrom = makeFrom(count), pairTo = makeTo(count);
      
      // Look for minimum
      int minIndex = indexSmallest(distVec);
      double minDist = ((Double)distVec.get(minIndex)).doubleValue();
      
      // Transform to actual indices
      int clusterI = ((Integer) pairFrom.get(minIndex)).intValue(),
          clusterJ = ((Integer) pairTo  .get(minIndex)).intValue();
      
      // Put smallest in linkage in the correct places; old cluster now disappears
      linkage.set(((Integer)clusterTags.get(clusterI)).intValue(), new Integer(nrOfElements + clusterId - 1));
      linkage.set(((Integer)clusterTags.get(clusterJ)).intValue(), new Integer(nrOfElements + clusterId - 1));
      
      // Remove old cluster and adjust clusterTags
      clusterTags.remove(clusterJ);
      // Removing position clusterJ leaves clusterI in place since clusterI < clusterJ, and the
      // merged cluster keeps position clusterI under its new node id.
      clusterTags.set(clusterI, new Integer(nrOfElements + clusterId - 1));
      // Reserves the new node's parent slot, filled when that node is merged later; the root's
      // slot stays null and is trimmed at the end.
      linkage.add(null);
      
      // Figure out new cluster sizes
      double nrI = ((Integer)nodeSizes.get(clusterI)).intValue(),
             nrJ = ((Integer)nodeSizes.get(clusterJ)).intValue(),
             // Size of new cluster
             nrIJ = nrI + nrJ; 
      
      if (method.equals("ward")) {
        int k;
        // Runs while distVec still holds entries for count clusters, so indexComparison derives
        // the right cluster count from its size.
        for (k = 0; k < count; k++) {
          // Do not update distance to ij-cluster
          if (k == clusterI || k == clusterJ) continue;
          double distKI = ((Double) distVec.get(indexComparison(distVec, k, clusterI))).doubleValue();
          double distKJ = ((Double) distVec.get(indexComparison(distVec, k, clusterJ))).doubleValue();
          // Size of cluster k
          double nrK = ((Integer) nodeSizes.get(k)).intValue();
          double nrKIJ = nrIJ + nrK;
          // Lance-Williams form of Ward: d(k,ij) = ((nI+nK)d(k,i) + (nJ+nK)d(k,j) - nK d(i,j)) /
          // (nI+nJ+nK). With all sizes 1, d(k,i)=2, d(k,j)=4, d(i,j)=1 this gives (4 + 8 - 1)/3 =
          // 11/3, about 3.67, stored at the k-i position, which now stands for the merged cluster.
          distKI = (nrI+nrK)/nrKIJ*distKI + (nrJ+nrK)/nrKIJ*distKJ + -nrK/nrKIJ*minDist;
          distVec.set(indexComparison(distVec, k, clusterI), new Double(distKI));
        }
      }
      else throw new IllegalArgumentException("Unknown method, use 'ward'");
      
      // remove the distances to cluster j
      for (int k = 0; k < pairFrom.size(); k++) {
        // Entries are nulled rather than removed so positions keep matching pairFrom and pairTo
        // during both scans; trim then compacts to the (count-1)(count-2)/2 pairs of the remaining
        // clusters in the same row-by-row order.
        if (pairFrom.get(k).equals(new Integer(clusterJ))) {
          distVec.set(k, null);
        }
      }
      for (int k = 0; k < pairTo.size(); k++) {
        if (pairTo.get(k).equals(new Integer(clusterJ))) {
          distVec.set(k, null);
        }
      }
      
      trim(distVec);
      
      // Put the new size at i
      nodeSizes.remove(clusterJ);
      // Set after clusterJ's removal, which does not shift clusterI; nrI and nrJ had to be read
      // before that removal.
      nodeSizes.set(clusterI, new Integer((int)(nrIJ)));
      count--;
    }
    
    // Drops the root's unfilled slot, leaving 2n-2 entries: n leaves followed by n-2 internal
    // nodes, each holding its parent's id.
    trim(linkage);
    return linkage;
  }
  
  /**
   * Returns, for each leaf, the number of the flat cluster it falls in. Splits the
   * highest-numbered node in clusterSubs into its two children, found as the two linkage positions
   * holding that id, until clusterNr subtrees remain; a clusterNr of 0 is treated as 1.
   */
  public static Vector clusterLinkage(Vector linkage, int clusterNr) {
    if (clusterNr == 0) clusterNr = 1;
    // Inverts the 2n-2 length of a trimmed linkage; 38 entries give 20 leaves.
    int nrOfElements = linkage.size()/2 + 1;
    Vector result = new Vector(nrOfElements);
    for (int i = 0; i < nrOfElements; i++) result.add(null);
    // split the top nodes until there are clusterNr clusters
    Vector clusterSubs = new Vector(clusterNr);
    // The last entry belongs to the node created just before the root, so it holds the root id.
    clusterSubs.add(linkage.lastElement());
    while (clusterSubs.size() < clusterNr) {
      Integer topNode = (Integer) clusterSubs.firstElement();
      Integer i1 = new Integer(linkage.indexOf(topNode));
      Integer i2 = new Integer(linkage.indexOf(topNode, i1.intValue()+1));
      // adjust clustersubs
      clusterSubs.remove(topNode);
      clusterSubs.add(i1);
      clusterSubs.add(i2);
      // Descending order keeps the latest-created node first, so splits undo the merges in
      // reverse.
      Collections.sort(clusterSubs, descendingComparator);
    }
    for (int i = 0; i < clusterSubs.size(); i++) {
      Integer currentIndex = (Integer) clusterSubs.get(i);
      Vector toBeChecked = new Vector();
      toBeChecked.add(currentIndex);
      // Walks the subtree level by level: internal nodes are replaced by every linkage position
      // pointing to them, and leaves are labelled with the subtree's position i in clusterSubs.
      while (toBeChecked.size() > 0) {
        Vector newToBeChecked = new Vector();
        for (int j = 0; j < toBeChecked.size(); j++) {
          Integer number = (Integer) toBeChecked.get(j);
          if (number.intValue() >= nrOfElements) {
            for (int h = 0; h < linkage.size(); h++) {
              if (linkage.get(h).equals(number)) newToBeChecked.add(new Integer(h));
            }
          }
          else {
            result.set(number, new Integer(i));
          }
        }
        toBeChecked = newToBeChecked;
      }
    }
    return result;
  }
  
  private static int calculateNrOfElements(int nrOfComparisons) {
    // Inverts m = n(n-1)/2 as n = (1 + sqrt(1 + 8m)) / 2; m = 10 gives (1 + 9) / 2 = 5.
    return ((int) (1+Math.sqrt(1+8*nrOfComparisons)))/2;
  }
  
  private static int calculateNrOfComparisons(int nrOfElements) {
    return nrOfElements*(nrOfElements-1)/2;
  }
  
  /**
   * Keeps the first index of the minimum, so ties go to the earliest pair in row order; returns -1
   * if no entry is below Double.MAX_VALUE.
   */
  private static int indexSmallest(Vector v) {
    int min = -1; double minNr = Double.MAX_VALUE;
    for (int i = 0; i < v.size(); i++) {
      if (((Double)v.get(i)).doubleValue() < minNr) {
        minNr = ((Double)v.get(i)).doubleValue();
        min = i;
      }
    }
    return min;
  }
  
  /**
   * Maps an unordered cluster pair to its condensed position: row pos1 starts at the total size
   * minus the (n-pos1)(n-pos1-1)/2 pairs from that row onward. With n = 4 (size 6), (1,2) gives 6
   * - 3 + 0 = 3 and (2,3) gives 6 - 1 + 0 = 5.
   */
  private static int indexComparison(Vector v, int pos1, int pos2) {
    int nrOfElements = calculateNrOfElements(v.size());
    // swap if necessary, such that pos1 < pos2
    if (pos1 > pos2) {
      int temp = pos1;
      pos1 = pos2;
      pos2 = temp;
    }
    
    if (pos1 == 0) return pos2-1-pos1;
    else return v.size()-(nrOfElements-pos1-1)*(nrOfElements-pos1)/2+(pos2-pos1-1);
  }
  
  /**
   * Each makeFrom or makeTo call replaces it before the recursive fill and hands out a clone.
   */
  private static Vector recursiveTempVec;
  
  private static Vector makeFrom(int size) {
    recursiveTempVec = new Vector(size);
    makeFromStartWith(0, size);
    return (Vector) recursiveTempVec.clone();
  }
  
  private static void makeFromStartWith(int i, int size) {
    // Row i contributes size-i-1 copies of i, one for each partner j > i.
    if (i == size) return;
    for (int j = 0; j < size-i-1; j++)
      recursiveTempVec.add(new Integer(i));
    makeFromStartWith(i+1, size);
  }

  private static Vector makeTo(int size) {
    recursiveTempVec = new Vector(size);
    makeToStartWith(0, size);
    return (Vector) recursiveTempVec.clone();
  }
  
  private static void makeToStartWith(int i, int size) {
    if (i == size) return;
    for (int j = i+1; j < size; j++)
      recursiveTempVec.add(new Integer(j));
    makeToStartWith(i+1, size);
  }
  
  /**
   * Negated natural order, so node ids sort largest first.
   */
  private static Comparator descendingComparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      if (!(o1 instanceof Integer) || !(o2 instanceof Integer)) System.out.println("Invalid comparison");
      return compare ((Integer)o1, (Integer)o2);
    }     
    public int compare(Integer i1, Integer i2) {
      return -i1.compareTo(i2);
    }
  };
  
  private static void trim(Vector v) {
    // remove(null) deletes one null per call and returns false once none remain.
    while (v.remove(null)) {}
  }
  
  /**
   * Demonstration run: the hard-coded condensed vector holds 190 values, i.e. 20 elements, and
   * each linkage entry is printed 1-based as element - parent.
   */
  public static void main(String[] args) throws Exception{
    double[][] distMatrix = new double[5][5];
    for (int i = 0; i < distMatrix.length; i++) distMatrix[i][i] = 0;
    distMatrix[0][1] = distMatrix[1][0] = 2.3;
    distMatrix[0][2] = distMatrix[2][0] = 3.4;
    distMatrix[0][3] = distMatrix[3][0] = 1.2;
    distMatrix[0][4] = distMatrix[4][0] = 3.7;
    distMatrix[1][2] = distMatrix[2][1] = 2.6;
    distMatrix[1][3] = distMatrix[3][1] = 1.8;
    distMatrix[1][4] = distMatrix[4][1] = 4.6;
    distMatrix[2][3] = distMatrix[3][2] = 4.2;
    distMatrix[2][4] = distMatrix[4][2] = 0.7;
    distMatrix[3][4] = distMatrix[4][3] = 4.4;
    double[] distances = {
    0.8576639677223662,0.9669665703707563,0.9263868828279173,0.9341436051744161,0.8757643507694133,0.9671228500062248,
    0.8090165408380724,0.970130094192282,0.9850706365981311,0.8793940937801157,0.9620484619627091,0.9474988161022545,
    0.8682002654936536,0.9498048000195242,0.9145673803714149,0.9850477971958554,0.8787032420530243,0.9787002252225366,
    0.9271238330444947,0.8041803981544899,0.9007749539401128,0.8759915976083898,0.829436278455536,0.9484944834580484,
    0.5792006025655329,0.9534137398782048,0.9422396097813595,0.8656406885848973,0.9125760667535202,0.9694616801152163,
    0.8264477236792535,0.9119748486825379,0.91516796229911,0.9652411831512432,0.9149551784133483,0.924934737712799,
    0.8819990105683061,0.8522458857253947,0.9806325564621602,0.9590228287642144,0.9916961265815574,0.8926114108864194,
    0.9766215234591491,0.9607875757875037,0.9597606607098756,0.9774291243197794,0.995023195072919,0.9865834476226786,
    0.9790367773105197,0.9582184017239791,0.9787939702059588,0.9557108494223678,0.9692223533354638,0.9620088472519863,
    0.9381098039599771,0.9021537503160162,0.9957282318819737,0.9117499158479794,0.826019355995272,0.9936099558039158,
    0.9523383041949202,0.9775316898227732,0.9901955005349118,0.9823664255281416,0.9677517515947607,0.966602866814056,
    0.9728093135290088,0.9159363877344768,0.9627532536660032,0.93180245012177,0.32321823755316026,0.2824882972571825,
    0.8664110892999,0.9549361930910639,0.9732826184398576,0.8627555282087152,0.9605819859139092,0.9856935624193892,
    0.8628890140854798,0.9526158995128218,0.949945028990516,0.9807557608583961,0.9335476757449309,0.9413129345110285,
    0.9093506706048088,0.4165780025482826,0.8081950630273168,0.9272482883478558,0.9544651604737223,0.8219680331798596,
    0.9311691710862416,0.9714876787825717,0.7776566870141489,0.9290778972437386,0.9175976310033335,0.957091318011247,
    0.8968464338627661,0.9285203708079548,0.8847481472214362,0.9475919643279431,0.9447641523278876,0.9930442747894024,
    0.9078165972829596,0.9572756879919002,0.9980164220717829,0.885454503606554,0.9726340890461465,0.9519574588509404,
    0.9912844452809133,0.9498329999274636,0.9226963658977334,0.9731827636424114,0.9522851549925728,0.9230142763475828,
    0.814334544714339,0.9171539302212522,0.9580214054416989,0.7951273167457383,0.8933916811581378,0.927063705107309,
    0.9592703604178019,0.8925038043350192,0.9078515034091255,0.8472906704050762,0.9966417101374924,0.8919791231985386,
    0.9598828941791859,0.9948472420299151,0.9268234743615233,0.9741077426545482,0.9428688885804127,0.9646156060751092,
    0.9295575118855617,0.9504460790805835,0.9699014989771633,0.9747511086550247,0.9929609364039488,0.9857294324325594,
    0.9615356516245873,0.9756005747579808,0.9718913170928658,0.9942146259636706,0.9779072068210879,0.9947978618367866,
    0.9720358417516995,0.923987889102766,0.9676401595272582,0.7719279470008643,0.896346053732691,0.8869381840693122,
    0.9481755178185999,0.9003521366794369,0.9512100377102697,0.8984993719181342,0.9921122407202148,0.9382367732275775,
    0.9525607754062925,0.9498884271997621,0.9703068194055728,0.9090067054988304,0.953418031657533,0.9471588891208634,
    0.942049468280576,0.9829821766572855,0.9890110730217542,0.9876149473074536,0.9802890184874995,0.9896014048280171,
    0.96422450430841,0.9413735809955872,0.9179093674793048,0.9634165739878219,0.9264743267846095,0.9615263081037353,
    0.8909426503893882,0.6184150026259558,0.7296853362542679,0.7089910942552866,0.6517517479852193,0.7874632194962331,
    0.5783739643908693,0.5529631072801378,0.6317835526421189,0.6187539847483844,0.5095469638019747,0.5357475030201665,
    0.7265653925479596,0.3965823755760778,0.6285621279555582,0.6682875100328756};
    Vector dists = new Vector(distances.length);
    for (int i = 0; i < distances.length; i++) dists.add(new Double(distances[i]));
    Vector linkage = calculateLinkage(dists, "ward");
    for (int i = 0; i < linkage.size(); i++) {
      System.out.println((i+1) + " - " + (((Integer)linkage.get(i)).intValue()+1));
    }
    System.out.println();
  }
}
