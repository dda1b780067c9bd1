/*
 * Remote contract: run takes organism, threshold and genes and returns string rows.
 */
package ipr;

import java.rmi.Remote;
import java.util.Vector;

public interface Ipr extends Remote
{
	public String[][] run(String organism,double threshold, Vector genes) throws Exception;
}
