/*
 * Remote interface through which RMI clients send an organism, a threshold and a list of entries
 * to the server.
 */
package go4g;

import java.rmi.Remote;
import java.util.Vector;

public interface GO4G extends Remote {

	// Runs the GO probability script for the given organism and threshold on the given entries;
	// returns one row of up to six tab-separated fields per output line
	public String[][] run(String organism, double treshold, Vector genes)throws Exception;

}
