/*
 * Keeps a bounded pool of JDBC connections keyed by session id, held in three parallel Vectors
 * where one index always refers to one session: its id, its Connection and a Boolean flag.
 * connect(String) reuses an open connection for the id, or opens one through connect(), evicting
 * the oldest entry once the configured limit is reached. Both paths set the shared field con,
 * which executeQuery and executeUpdate use. Queries therefore run on whichever session was
 * connected last, so connect(sessionId) must come before querying for that session. Connection
 * parameters are re-read from the rmi file on every new connection.
 */
package taltelor.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DataBaseManager {

    private Vector     sessionIds;     //list of ids associated to the connections at the same index
    private Vector     dbConnections;  //list of connection to the DB
    private Vector     connected;      //active or not
    /**
     * Set from maxDBConnections in the constructor; connect(String) checks the pool size against
     * it.
     */
    private int        MAX_ALLOWED_CONNECTIONS;
    private Connection con;            //the only one we will use at a time

    public DataBaseManager() throws Exception
    {
	ConfigReader.readConfig(this.getClass().getClassLoader(),ConfigReader.RMI_CONF);
	// Integer.parseInt throws NumberFormatException if the property is missing (null) or not
	// numeric, so construction fails.
	MAX_ALLOWED_CONNECTIONS = Integer.parseInt(ConfigReader.getProperty("maxDBConnections"));
        // Only an initial capacity; it does not limit the size.
        connected = new Vector( MAX_ALLOWED_CONNECTIONS );
	sessionIds=new Vector(10,5);
	dbConnections=new Vector(10,5);
    }

   /** closes the connection to the database and removes the id of the connection <code> sessionId </code>
    * @param sessionId unique identifier of the connection
    */
    public void close(String sessionId) throws SQLException  //drop the session from all three lists
    {
	// An unknown id gives -1 here, and the get below then throws ArrayIndexOutOfBoundsException.
	int pos = sessionIds.indexOf(sessionId);
	((Connection)dbConnections.get(pos)).close();
	// Removing the same index from all three vectors keeps them aligned.
	sessionIds.remove(pos);
	dbConnections.remove(pos);
	connected.remove(pos);
    }

    /** @param sessionId
     *  @return true if connected
     */
    public boolean connected(String sessionId)
    {
	// As in close, an unknown id makes get throw.
	int pos = sessionIds.indexOf(sessionId);
	return ((Boolean)connected.get(pos)).booleanValue();
    }

    /** shouldn't this actually return con?
     * @param sessionId
     * @return false if it can't connect
     *
    */
    public boolean connect(String sessionId) throws Exception
    {
	int index = -1;
	boolean connected;
	if(sessionIds.size() > 0) index = sessionIds.indexOf(sessionId);
	// con is set to the session's connection even when it turns out to be closed; the code below
	// replaces it.
	if(index >= 0) con = (Connection)dbConnections.get(index);
	if(index >= 0 && con != null && !con.isClosed()) return true;
	else System.out.println("Creating new database connection for id "+sessionId+"...");
	// The stale entry is removed before a fresh one is appended, so each id appears at most once.
	if(index >= 0) //the session's connection was closed: its entry makes way for the new one
	    {
		sessionIds.remove(index);
		dbConnections.remove(index);
		this.connected.remove(index);
	    }
	// Entries are appended, so index 0 is the oldest. For example, with a limit of 3 and ids a, b,
	// c, connecting d closes a's connection and leaves b, c, d.
	if(dbConnections.size() >= MAX_ALLOWED_CONNECTIONS)
	    {
		((Connection)dbConnections.get(0)).close();
		sessionIds.remove(0);
		dbConnections.remove(0);
		this.connected.remove(0);
	    }
	// connect() either returns true or throws; on a throw this session is not added, although any
	// eviction above has already happened.
	connected = connect();
	sessionIds.add(sessionId);
	dbConnections.add(con);
	this.connected.add(new Boolean(connected));
	return connected;
    }

   /** Establishes a connection to the database
    *  @return true or false if connection is successful or not
    */

    public boolean connect() throws Exception
    {
	String url="";

	// Re-reading the configuration here also replaces ConfigReader's vector state.
	ConfigReader.readConfig(this.getClass().getClassLoader(),ConfigReader.RMI_CONF);
	String dbDriver = ConfigReader.getProperty("dbDriver");
	if(dbDriver == null) throw
	    new Exception("METHOD: DataBaseManager.connect(): Failed to read the DBDriver property.");
	// Loading the driver class by name lets it register itself with DriverManager; any failure is
	// rethrown with the driver name.
	try { Class.forName(dbDriver).newInstance(); } catch(Exception e)
	    {
		throw new Exception("METHOD: DataBaseManager.connect(): I was unable to find the driver '"+dbDriver+
				    "' you provided ("+e.getMessage()+
				    "). Is the DB API present in $JAVA_HOME/jre/lib/ext?");
	    }

	String dbConnectivity = ConfigReader.getProperty("dbConnectivity");
	if(dbConnectivity == null) throw
	    new Exception("METHOD: DataBaseManager.connect(): Failed to read the DBConnectivity property.");

	String subProtocol = ConfigReader.getProperty("subProtocol");
	if(subProtocol == null) throw
	    new Exception("METHOD: DataBaseManager.connect(): Failed to read the SubProtocol property.");

	String host = ConfigReader.getProperty("host");
	if(host == null) throw
	    new Exception("METHOD: DataBaseManager.connect(): Failed to read the Host property.");

	String database = ConfigReader.getProperty("database");
	if(database == null) throw
	    new Exception("METHOD: DataBaseManager.connect(): Failed to read the Database property.");

	String username = ConfigReader.getProperty("username");
	if(username == null) throw
	    new Exception("METHOD: DataBaseManager.connect(): Failed to read the Username property.");

	String password = ConfigReader.getProperty("password");
	if(password == null) throw
	    new Exception("METHOD: DataBaseManager.connect(): Failed to read the Password property.");

        url = new StringBuffer().append(dbConnectivity).append(":").append(subProtocol).append("://").
	    append(host).append("/").append(database).append("?user=").append(username).append("&password=").append(password).toString();
	try {
	    con=DriverManager.getConnection(url);
	} catch(Exception e)
	    {
		// the password sits at the end of the URL; keep it out of the message
		String shownUrl = url.substring(0, url.length() - password.length()) + "***";
		// Since the password ends the URL, cutting its length off the end and appending *** turns
		// ...&password=p into ...&password=***.
		throw
		    new Exception("METHOD: DataBaseManager.connect(): DriverManager.getConnection(\""+shownUrl+"\") failed. More info: "+e.getMessage());
	    }
	// Failures are always thrown, so true is the only value returned.
	return true;
    }  //connect()

    public ResultSet getFromTxTable(String refs,String table, String field) throws Exception
    {
        // refs is inserted as it stands after IN, so the caller must pass a parenthesised list
        // such as (1,2).
        String query = new StringBuffer()
	    .append("SELECT ").append(field).append(" FROM ").append(table)
	    .append(" WHERE ref IN ").append(refs).append(";")
	    .toString();
	return executeQuery(query);
    }

    public String getArticleReference(int artId, String infotableName) throws Exception
    {
	    // Returns the ref of the first matching row, or "not available" when no row matches.
	    String query = new StringBuffer()
		.append("SELECT ref FROM ").append(infotableName).append(" WHERE id='")
		.append(artId).append("'").toString();
	    ResultSet result = executeQuery(query);

	    if(result == null)
		throw new Exception("METHOD getArticleReference(int): the query \""+
				    query+"\" did not return anything.");
	    else if(result.next()) return result.getString("ref");
	    else return "not available";
    }

  /** Connects to the DB and executes the SQL query.
   * @param query the string representing the full SQL query to be executed.
  */
    public ResultSet executeQuery(String query ) throws Exception
    {
      Statement st;
      // Reconnects only when con is not in the pool with a true flag and is also null or closed. A
      // connection opened here through connect() is not added to the pool vectors.
      int i = dbConnections.indexOf(con);
      if((i == -1 || !((Boolean)connected.get(i)).booleanValue()) && (con == null || con.isClosed()))
          connect();
      // The Statement is not closed here; the caller receives the ResultSet that depends on it.
      st = con.createStatement();
      return st.executeQuery(query);
    } //executeQuery()

  /** Connects to the DB and executes the SQL query.
   * @param query the string representing the full SQL query to be executed.
  */
    public int executeUpdate( String query ) throws Exception
    {
      Statement st;
      int i = dbConnections.indexOf(con);
      // Same reconnect rule as executeQuery; the result is the row count reported by
      // executeUpdate.
      if((i == -1 || !((Boolean)connected.get(i)).booleanValue()) && (con == null || con.isClosed())) connect();
	  st = con.createStatement();
      return st.executeUpdate(query);
    }
}
