/*
 * Remote interface through which RMI clients pass an organism, a threshold and a list of genes to
 * the server.
 */
package solrario;

import java.rmi.Remote;
import java.util.Vector;

public interface SolraRio extends Remote {

	// Runs the EST probability script for the given organism and threshold on the given genes;
	// returns one row of up to five tab-separated fields per output line
	public String[][] run(String organism, double treshold, Vector genes)throws Exception;

}
