package taltelor.rmi;

import java.rmi.Remote;
import java.util.Map;
import java.util.Set;

import taltelor.util.CombinedDocTermVector;
import taltelor.util.DocTermVector;
import taltelor.util.Entry;

/**
 * <br>Title:       TalteLor RMI Interface</br>
 * <br>Description: The interface that must be implemented by the remote TalteLor.
 *                  All methods have to be implemented public, return void or a
 *                  serializable type and declare that they throw an Exception
 *                  (which covers RemoteException)</br>
 *
 * @see taltelor.rmi.TalteLorImpl
 */

public interface TalteLor extends Remote {
  
  /** Get a DocTermVector with the aggregated scores for a set of genes */
  public CombinedDocTermVector getProfile(String database, String organism, 
      Set idSet, String idType, int max_refs, String model, String model_id,
      String column)
          throws Exception;

  /** Get a DocTermVector of a single gene from the given Index table */
  public DocTermVector getEntryFromIndexTable(String database, String organism,
          String entry, String model, String model_id, String column)
          throws Exception;
  
  /** Get the word associated with the given id from the DomVoc */
  public String getWordFromDomVoc(int term_id, String organism,
            String model, String model_id) throws Exception;

  /** Get an entry from the given info table */
  public Entry getEntryFromInfoTable(String db, String organism, String id)
                                    throws Exception;

  /** Get a Map with id2id for a set of ids */
  public Map id2id(Set ids, String organism, String from_idtype, String to_idtype)
                  throws Exception;

  /** Get a Map with id2ensembl for a set of ids */
  public Map id2ensembl(Set ids, String organism, String fromIdtype)
                       throws Exception;
  
  /** Get a Map with ensembl2id for a set of ensemblIds */
  public Map ensembl2id(Set ensemblIds, String organism, String toIdtype)
                       throws Exception;

  /** Get a Map with references for a set of ids */
  public Map id2pmid(Set ids, String organism, String idtype, int max)
                    throws Exception;

  /**
   * Liveness probe for clients. The implementation returns true only when its database manager
   * connects, and returns false on any failure instead of throwing. Like every method here it
   * declares throws Exception, so failures of the RMI link itself still reach the caller as
   * RemoteException, separate from a false result.
   */
  public boolean isRunning() throws Exception;

}
