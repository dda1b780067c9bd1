package taltelor.util;

import java.io.DataInputStream;
import java.sql.Blob;

/**
 * Reads a typed array out of a database blob. Layout: one byte for the element type ('I' for
 * 32-bit ints, 'D' for 64-bit doubles), a 32-bit element count, then the elements, all big-endian.
 */
public class TypedBlob {

  private char type;
  private double[] values;

  public TypedBlob(Blob blob) throws Exception {
    DataInputStream in = new DataInputStream(blob.getBinaryStream());
    try {
      type = (char) in.readUnsignedByte();
      values = new double[in.readInt()];
      for (int i = 0; i < values.length; i++) {
        // Ints are widened to double, which is exact because every int value fits in a double.
        values[i] = (type == 'I') ? in.readInt() : in.readDouble();
      }
    } finally {
      in.close();
    }
  }

  public int[] toIntArray() {
    int[] result = new int[values.length];
    for (int i = 0; i < values.length; i++) {
      // The cast truncates toward zero, so 2.7 becomes 2.
      result[i] = (int) values[i];
    }
    return result;
  }

  public double[] toDoubleArray() {
    return values.clone();
  }
}
