/*
 * Remote contract of two string-in, string-out calls invoked through RMI.
 */
package blast;

import java.rmi.Remote;

public interface Blast extends Remote {
    public String createBlastDb(String ensembl, String genes) throws Exception;
    public String blastOnDb(String ensembl, String genes, String dbpath) throws Exception;
}
