/*
 * Declares the remote contract for the CRM service. Clients call a stub of this type, and each
 * call is carried over RMI to the server object, so every method may fail with a remote exception.
 */
package crm;

import java.util.Vector;

public interface Crm extends java.rmi.Remote {
	/**
	* Runs modulesearch.ModuleSearcher on the regions of the given genes
	* Input: int n, int size, Vector of Ensembl geneIDs
	* Output: String containing the last ModuleSearcher result line
	*/
	public String modSearch(
		int n,
		int size,
		Vector idlist
		)
		throws java.lang.Exception;
	/**
	* Runs modulesearch.ModuleScanner for a module against the regions of the given genes
	* Input: String module, Vector of Ensembl geneIDs, int size
	* Output: Double containing the highest score, or -1 if the region script reports 0
	*/
	public Double modScan(
		String module,
		Vector idlist,
		int size
		)
		throws java.lang.Exception;
}
