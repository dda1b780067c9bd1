/*
 * Remote contract: run takes a threshold and genes and returns string rows.
 */
package kegg;

import java.rmi.Remote;
import java.util.Vector;

public interface Kegg extends Remote
{
	public String[][] run(double threshold, Vector genes) throws Exception;
}
