/*
 * Static helpers: two arrayToVector overloads copy an array into a new Vector in index order,
 * boxing ints, and quickSort sorts a String array in place recursively.
 */
package taltelor.util;

import java.util.Vector;

/**
 * Contains some useful functions.
 */
public class Utils {
  
  public static Vector arrayToVector(Object[] arr) {
    Vector ret = new Vector(arr.length);
    for (int i = 0; i < arr.length; i++) ret.add(arr[i]);
    return ret;
  }
  
  public static Vector arrayToVector(int[] arr) {
    Vector ret = new Vector(arr.length);
    for (int i = 0; i < arr.length; i++) ret.add(new Integer(arr[i]));
    return ret;
  }
  
  /**
   * Sorts arr[left..right] inclusive by compareTo, partitioning around the middle element;
   * descending flips both comparisons. Requires 0 <= left <= right < arr.length and no null
   * elements.
   */
  public static void quickSort(String[] arr, int left, int right, boolean descending) {
    int i = left, j = right;
    String pivot = arr[(left + right) / 2];
    String tmp;
     
    if (descending) {
      do {
        while (arr[i].compareTo(pivot) > 0) i++;
        while (arr[j].compareTo(pivot) < 0) j--;
        // After a swap both indices step past the swapped pair, so partitioning ends with j < i
        // and the two recursive ranges never overlap.
        if (i <= j) {
          tmp = arr[i];
          arr[i] = arr[j];
          arr[j] = tmp;
          i++;
          j--;
        }
      } while (i <= j);
    }
    else {
        do {
          while (arr[i].compareTo(pivot) < 0) i++;
          while (arr[j].compareTo(pivot) > 0) j--;
          if (i <= j) {
            tmp = arr[i];
            arr[i] = arr[j];
            arr[j] = tmp;
            i++;
            j--;
          }
        } while (i <= j);
      }

    if (left < j) quickSort(arr, left, j, descending);
    if (i < right) quickSort(arr, i, right, descending);
  }
  
}
