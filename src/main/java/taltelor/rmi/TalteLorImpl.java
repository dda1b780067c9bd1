package taltelor.rmi;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import taltelor.util.CombinedDocTermVector;
import taltelor.util.DataBaseManager;
import taltelor.util.DocTermVector;
import taltelor.util.DomainVocabulary;
import taltelor.util.Entry;
import taltelor.util.TypedBlob;

/**
 * <br>Title:       TalteLor RMI Implementation</br>
 * <br>Description: Implementation of the TalteLor that runs at a remote
 *                  server. In the main method, the server starts and
 *                  registers into the rmiregistry. The getProfile()-method is called
 *                  from the client (which can run on any host) and returns
 *                  profiles with a given identifier-set and identifier-type.</br>
 *
 * @see taltelor.rmi.TalteLor
 */
public class TalteLorImpl extends UnicastRemoteObject implements TalteLor{

  /**
   * Shared by all remote calls. Most methods reconnect to their dbName before querying.
   */
  private DataBaseManager myDB = new DataBaseManager();
    
	private String lastErrorMessage;

  /**
   * Cache of domain vocabularies, filled lazily by getWordFromDomVoc and never cleared. Each
   * vocabulary is therefore read from the database once per server process.
   */
  private Map domVocs = new HashMap(5, 2);

  /* Change this to the hostname where the rmi server should run */
  private static String rmi_server = "registry-host.example";

  /**
   * The superclass constructor exports the object for RMI, which is why RemoteException is
   * declared.
   */
  public TalteLorImpl () throws RemoteException, Exception {
	}

  /** Get a combined Doc-Term vector for a set of gene identifiers */
  public CombinedDocTermVector getProfile(String dbName, String organism, Set idSet,
      String id_type, int max_refs, String model, String model_id, String column)
          throws Exception, RemoteException
  {
    CombinedDocTermVector combinedDocTermVector = new CombinedDocTermVector();
    DocTermVector v;
    int total = 0;

        // PMID input skips conversion. The info table is read with organism "ml" and the index
        // with organism "raw" and model "medline", whatever the organism argument is. The model
        // argument is ignored here.
        if (id_type.equals("pmid")) {
            // idSet contains list of PMIDS. We suppose that the user fed PMIDS.
            Entry entry;
            String id;
            Iterator ids = idSet.iterator();
            while (ids.hasNext()) {
                id = (String) ids.next();
                entry = getEntryFromInfoTable(dbName, "ml", id);
                v = getEntryFromIndexTable(dbName, "raw", id, "medline", model_id, column);
                if (v != null) {
                    // Add info to vector
                    v.setEntry(entry);
                    combinedDocTermVector.addOneVector(v);
                    total++;
                } else {
                    combinedDocTermVector.addNotFound(id);
                }
            }
        } else {
            // Convert identifiers to calling refs
            if ("sc".equals(organism)) {
                if (!("GeneSymbol".equals(id_type))) {
                    if ("SGDID".equals(id_type)) {
                        // For "sc" only SGDID input is converted, to gene names; other id types
                        // are looked up unchanged. Converted sets are map key sets, so duplicate
                        // results collapse and the profile may cover fewer ids than were sent.
                        idSet = id2name(dbName, organism, idSet).keySet();
                    }
                }
            } else if ("hsapiens".equals(organism)) {
                // Input that is not LocusLink is converted to LocusLink ids: symbols through
                // name2id, other types through Ensembl. Organisms not listed here pass their ids
                // through unchanged.
                if (!("LocusLink".equalsIgnoreCase(id_type))) {
                    if ("GeneSymbol".equals(id_type)) {
                        // Human symbols and their LocusLink ids are in the ll table loc2hugo.
                        idSet = name2id(dbName, "ll", idSet).keySet();
                    } else {
                        idSet = id2id(idSet, organism, id_type, "locuslink").keySet();
                    }
                }
            } else if ("ll".equals(organism)) {
                // Be aware of the fact that convert methods can be expensive because they
                // contact the Ensembl database.
                if (!("LocusLink".equalsIgnoreCase(id_type))) {
                    if ("GeneSymbol".equals(id_type)) {
                        idSet = name2id(dbName, organism, idSet).keySet();
                    } else {
                        idSet = id2id(idSet, organism, id_type, "locuslink").keySet();
                    }
                }
            }
            Entry entry;
            String id;
            Iterator ids = idSet.iterator();
            while (ids.hasNext()) {
                id = (String) ids.next();
                entry = getEntryFromInfoTable(dbName, organism, id);
                v = getEntryFromIndexTable(dbName, organism, id, model, model_id, column);
                if (v != null) {
                    v.setEntry(entry);
                    combinedDocTermVector.addOneVector(v);
                    total++;
                } else {
                    combinedDocTermVector.addNotFound(id);
                }
            }
            System.out.println("Total amount of fetched profiles is " + total);
    }

    // Called once, after every vector and not-found id has been added.
    combinedDocTermVector.finalize();
    return combinedDocTermVector;
  }


  /** Get a DocTermVector of a single gene from the given Index Table */
  public DocTermVector getEntryFromIndexTable(String dbName, String organism,
      String ref, String model, String model_id, String column)
          throws Exception, RemoteException
          {
    myDB.connect(dbName);
    ResultSet rs = null;
    String sqlQuery = "select * from " + quoteIdentifier("ix_" + organism + "_" +
            model + "_" + model_id) + " where ref = " + "'" + escape(ref) + "'";
    DocTermVector v = null;
    try {
      rs = myDB.executeQuery(sqlQuery);
      v = getDTVfromResultSet(rs, organism, model, model_id, column);
      // An empty result leaves v null, so this call throws. The catch turns that, and any query
      // failure, into a null return, which getProfile records as not found.
      v.normalize();
    } catch (Exception e) {
      // No entry found
    }
    return v;
  }


  /** Get an entry from the given info table */
  public Entry getEntryFromInfoTable(String dbName, String organism, String id)
          throws Exception, RemoteException
          {
    myDB.connect(dbName);
    ResultSet rs;
    // The name is the empty string when no mapping exists or when the organism is neither ll nor
    // sc.
    String name = id2name(dbName, organism, id);
    Entry entry = new Entry(id, name); // no aliases, set below.
    try {
      String query = "select rifs, link from " + quoteIdentifier(organism + "_info") +
                     " where ref = '" +
                     escape(id) + "';";
      rs = myDB.executeQuery(query);
      if (rs.first()) {
        entry.setInfo(rs.getString("rifs"));
        entry.setHref(rs.getString("link"));
      }
    } catch (Exception e) {
      // Info lookup errors are only logged. The entry is still returned with its id and name but
      // without info or link.
      e.printStackTrace();
    }
    return entry;
  }

  /** Returns a DocTermVector for the object corresponding to the given ResultSet */
  private DocTermVector getDTVfromResultSet(ResultSet rs, String organism,
      String model, String model_id, String column) throws Exception{
    DocTermVector v = null;
    try {
      // Only the first row is used. The word_ids blob and the weight blob named by column are
      // passed to DocTermVector position by position.
      if (rs.first()) {
        TypedBlob word_ids = new TypedBlob(rs.getBlob("word_ids"));
        int[] term_ids  = word_ids.toIntArray();
        String[] terms = wordids2terms(term_ids, organism, model, model_id);
        TypedBlob weight_values = new TypedBlob(rs.getBlob(column));
        double[] values = weight_values.toDoubleArray();
        v = new DocTermVector(term_ids, terms, values);
        v.normalize();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The result set is closed whether or not decoding succeeded.
      rs.close();
    }
    return v;
  }

  /** Get a Map with id2id for a set of ids */
  public Map id2id(Set ids, String organism, String from_idtype,
      String to_idtype) throws Exception, RemoteException
      {
    Map id2toId;
    if (to_idtype.equals("ensembl")) { // conversion from external -> ensembl
      id2toId = id2ensembl(ids, organism, from_idtype);
    } else if (from_idtype.equals("ensembl")) { // conversion from ensembl -> external
      id2toId = ensembl2id(ids, organism, to_idtype);
    } else { // conversion from external -> external through ensembl.
      // This desn't work well because different external identifiers might
      // correspond to the same ensembl identifier so eventually the number
      // of identifiers that are returned might be less than the number supplied.
      id2toId = ensembl2id(id2ensembl(ids, organism, from_idtype).keySet(), organism, to_idtype);
    }
    return id2toId;
  }

  /** Get a to-id corresponding to supplied external identifier */
  private String id2id(String from_id, String organism, String from_idtype,
      String to_idtype) throws Exception, RemoteException
      {
    String to_id;
    if (to_idtype.equals("ensembl")) { // conversion from external -> ensembl
      to_id = id2ensembl(from_id, organism, from_idtype);
    } else if (from_idtype.equals("ensembl")) { // conversion from ensembl -> external
      to_id = ensembl2id(from_id, organism, to_idtype);
    } else { // conversion from external -> external through ensembl.
      to_id = ensembl2id(id2ensembl(from_id, organism, from_idtype), organism, to_idtype);
    }
    return to_id;
  }

  /** Get a Map of id2ensembl conversions for a set of external identifiers */
  public Map id2ensembl(Set ids, String organism, String from_idtype)
                        throws Exception, RemoteException
  {
    Map id2ensemblIds = new Hashtable();
    Iterator i = ids.iterator();
    String id, ensembl;
    String prev;
    while (i.hasNext()) {
      id = (String)i.next();
      ensembl = id2ensembl(id, organism, from_idtype);
      // Ids without a match are left out (a Hashtable takes no null key).
      if (ensembl == null) continue;
      // Keyed by the ensembl id, with the source id as value, so a caller's keySet() yields
      // converted ids. Two sources that resolve to the same gene keep only the last one seen.
      prev = (String)id2ensemblIds.put(ensembl, id);
      if (prev != null) {
        System.out.println("Overwrote value " + ensembl + "-->" + prev +
                           " with " + ensembl + "-->" + id);
      }
    }
    return id2ensemblIds;
  }

  /** Gets an ensembl identifier from a given external identifier */
  private String id2ensembl(String id, String organism, String from_idtype)
      throws Exception {
    PreparedStatement st;
    ResultSet rs;
    // Loading the driver class lets it register with DriverManager before getConnection runs. Each
    // lookup opens its own connection to the Ensembl server (system property ensembl.host).
    Class.forName("org.gjt.mm.mysql.Driver").newInstance();
    Connection con = DriverManager.getConnection(
        "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_22_1", "anonymous", "");
    try {
      String query = "select gene_stable_id from " +
                      quoteIdentifier(organism + "_gene_ensembl__xref_" + from_idtype + "__dm") +
                      " where dbprimary_id = ?;";
      st = con.prepareStatement(query);
      // The id is bound as a parameter. Only the table name is concatenated, and it goes through
      // quoteIdentifier.
      st.setString(1, id);
      rs = st.executeQuery();
      if (rs.first()) {
        return rs.getString("gene_stable_id");
      }
      return null;
    } finally {
      // Closing the connection closes its statement and result set too.
      con.close();
    }
  }

  /** Get a Map of ensembl2id conversions for a set of ensembl identifiers */
  public Map ensembl2id(Set ensemblIds, String organism, String to_idtype)
                        throws Exception, RemoteException
  {
    Map ensembl2ids = new Hashtable();
    Iterator i = ensemblIds.iterator();
    String ensemblId, id;
    String prev;
    while (i.hasNext()) {
      ensemblId = (String)i.next();
      id = ensembl2id(ensemblId, organism, to_idtype);
      if (id == null) continue;
      // Keyed by the external id, with the ensembl id as value. A repeated external id keeps the
      // last ensembl id.
      prev = (String)ensembl2ids.put(id, ensemblId);
      if (prev != null) {
        System.out.println("Overwrote value " + id + "-->" + prev +
                           " with " + id + "-->" + ensemblId);
      }
    }
    return ensembl2ids;
  }

  /** Gets an external identifier from a given ensembl identifier */
  private String ensembl2id(String ensembl, String organism, String to_idtype)
        throws Exception {
    PreparedStatement st;
    ResultSet rs;
    Class.forName("org.gjt.mm.mysql.Driver").newInstance();
    Connection con = DriverManager.getConnection(
        "jdbc:mysql://" + System.getProperty("ensembl.host", "ensembldb.ensembl.org") + "/ensembl_mart_19_3", "anonymous", "");
    try {
      String query = "select dbprimary_id from " +
        quoteIdentifier(organism + "_gene_ensembl__xref_" + to_idtype + "__dm") +
        " where gene_stable_id = ?";
      st = con.prepareStatement(query);
      st.setString(1, ensembl);
      rs = st.executeQuery();
      if (rs.first()) {
        return rs.getString("dbprimary_id");
      }
      return null;
    } finally {
      con.close();
    }
  }

  /** Get a Map with references for a set of ids. The maximum amount of
   *  references returned for one entry can be set with max. Use max=0 to
   *  remove the limit.
   */
  public Map id2pmid(Set ids, String organism, String idType, int max)
                    throws Exception, RemoteException
  {
    Map id2ref = new Hashtable();

    if (organism.equals("ll")) {

      // Convert all types of identifiers to LocusLink
      if (!idType.equals("LocusLink")) {
        // The keys of the converted map are the LocusLink ids queried below.
        ids = id2id(ids, organism, idType, "LocusLink").keySet();
      }

      ResultSet rs;
      String query = "";
      if (max > 0) {
        // remove highly-referenced, generic PMID's
        query = "select l.pmid from loc2pmid l, ll_refcounts r where " +
                                         "r.count <= " + max + " and r.pmid = l.pmid and l.locusid = ";
      } else query = "select pmid from loc2pmid where locusid = ";

      Iterator ids_it = ids.iterator();
      String locusid;
      while (ids_it.hasNext()) {
        locusid = (String)ids_it.next();
        // There is no connect here, so the query runs against whichever database myDB last
        // connected to.
        rs = myDB.executeQuery(query + "'" + escape(locusid) + "';");
        Vector toAdd = new Vector();
        while (rs.next()) {
          toAdd.add(rs.getString("pmid"));
        }
        // Every requested locus gets an entry, with an empty Vector when no PMID matches.
        id2ref.put(locusid, toAdd);
      }

    } else if (organism.equals("sc")) {
      if (!idType.equals(""))

      ;
    }

    return id2ref;
  }



  /** Gets a gene name from the loc2hugo table or the sgd_genenames table */
  private String id2name(String dbName, String organism, String id)
  throws Exception
  {
    myDB.connect(dbName);
    String name = "";
    ResultSet rs;
    if ("ll".equals(organism)) {
      String query = "select hugo from loc2hugo where locuslink = '" + escape(id) + "'";
      rs = myDB.executeQuery(query);
      if (rs.first()) name = rs.getString("hugo");
    } else if ("sc".equals(organism)) {
        String query = "select name from sgd_genenames where sgdid = '" + escape(id) + "'";
        rs = myDB.executeQuery(query);
        if (rs.first()) {
            name = rs.getString("name");
        }
    }

    return name;
  }

  /** Gets an identifier from the loc2hugo table or the sgd_genenames table */
  private String name2id(String dbName, String organism, String name)
      throws Exception
  {
    myDB.connect(dbName);
    String id = "";
    ResultSet rs;
    if ("ll".equals(organism)) {
      String query = "select locuslink from loc2hugo where hugo = '" + escape(name) + "'";
      rs = myDB.executeQuery(query);
      if (rs.first()) {
        id = rs.getString("locuslink");
      }
    } else if ("sc".equals(organism)) {
      String query = "select sgdid from sgd_genenames where name = '" + escape(name) + "'";
      rs = myDB.executeQuery(query);
      if (rs.first()) {
        id = rs.getString("sgdid");
      }
    }
    return id;
  }

  /** Gets a Map of id2name conversions for a set of ids */
  private Map id2name(String dbName, String organism, Set ids)
      throws Exception
  {
    Map id2Names = new HashMap();
    Iterator i = ids.iterator();
    String id, name, prev;
    while (i.hasNext()) {
      id = (String)i.next();
      name = id2name(dbName, organism, id);
            // Keyed by name, so ids that share a name collapse to one key, and ids without a name
            // all collapse to the empty-string key.
            prev = (String)id2Names.put(name, id);
            if (prev != null) {
                System.out.println("Overwrote value " + name + "-->" + prev +
                        " with " + name + "-->" + id);
            }
    }
    return id2Names;
  }

  /** Gets a Map of name2id conversions for a set of names */
  private Map name2id(String dbName, String organism, Set names)
      throws Exception
  {
    Map names2Ids = new HashMap();
    Iterator i = names.iterator();
    String id, name, prev;
    while (i.hasNext()) {
      name = (String)i.next();
      id = name2id(dbName, organism, name);

      // Keyed by the found id. Names without a match all collapse to the empty-string key.
      prev = (String)names2Ids.put(id, name);
      if (prev != null) {
        System.out.println("Overwrote value " + id + "-->" + prev +
                           " with " + id + "-->" + name);
      }
    }
    return names2Ids;
  }


  /** Get a word for each word_id from the domVoc table */
  private String[] wordids2terms(int[] term_ids, String organism, String model,
      String model_id) throws Exception {
    String[] terms = new String[term_ids.length];
    for (int k=0; k < term_ids.length; k++) {
      terms[k] = getWordFromDomVoc(term_ids[k], organism, model, model_id);
    }
    return terms;
  }

  /** Get term from domVoc depending on word_id */
  public String getWordFromDomVoc(int term_id, String organism, String model,
      String model_id) throws Exception, RemoteException
  {
    DomainVocabulary dv = (DomainVocabulary)domVocs.get("dv_" + organism +
                "_" + model + "_" + model_id);
    if (dv == null) {
      // DomainVocabulary should be read from the database
      dv = new DomainVocabulary("dv_" + organism + "_" + model + "_" + model_id,"");
      System.out.println("Loading domain vocabulary: " + dv.getName());
      dv.load(myDB);
      // The vocabulary is stored under dv.getName(). The lookup above only hits if that name
      // equals the key it was built from.
      domVocs.put(dv.getName(), dv);
    }
    return dv.getWordWithID(term_id);
  }

  /** Escapes quotes and backslashes for use inside a quoted SQL literal */
  private static String escape(String value) {
    if (value == null) return null;
    // Backslashes are doubled for MySQL escape handling and quotes are doubled for SQL. For
    // example, O'Brien becomes O''Brien and a\b becomes a\\b. A null value passes through
    // unchanged.
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  /** Quotes a table name as a MySQL identifier */
  private static String quoteIdentifier(String name) {
    // Embedded backticks are doubled so the name stays a single identifier. For example, a`b
    // becomes `a``b`.
    return "`" + name.replace("`", "``") + "`";
  }


    /** Test for success in connecting.
     * This method is only for testing connectivity!
     */
    public boolean isRunning(){
        try {
            // Returns the result of connecting with an empty database name. Any exception is
            // reported as false.
            return myDB.connect("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
	 * Main method which starts a TalteLorImpl.
	 *
	 * Registers it at the rmiregistry.
    * @param args optional host name of the rmi registry
	 */
	public static void main(String args[]) {

		if (System.getSecurityManager() == null) {
			// RMI needs a security manager before it will load remote classes. An existing
			// security manager is kept.
			System.setSecurityManager(new RMISecurityManager());
		}

		try {
			System.out.println("[TalteLor] Starting TalteLorImpl...");
			TalteLorImpl obj = new TalteLorImpl();

			// Bind this object instance to the name "TalteLorService"
			System.out.println("[TalteLor] Binding... ");
			String url;
			// A non-empty first argument overrides the default registry host.
			if (args.length != 0 && !args[0].equals("")) {
				rmi_server = args[0];
			}
			// Connect to rmi registry on hostname
			url = "//" + rmi_server + "/TalteLorService";
			// rebind replaces any existing binding of the name, so restarting the server does not
			// fail on a stale entry.
			Naming.rebind(url, obj);
			System.out.println("[TalteLor] " +
			             	new Time(System.currentTimeMillis()) +
			             	": TalteLorService bound in registry at " + url + ".");
		} catch (Exception e) {
			System.out.println("[TalteLor] " +
						    new Time(System.currentTimeMillis()) +
						    ": TalteLorService exception " + e.getMessage());
			e.printStackTrace();
		}
	}
}
