/*
 * Loads an XML configuration file from the class path under conf/ into static fields that the
 * whole process shares. readConfig parses the document once and fills the connection parameters
 * when an rmi element is present. When a webapp element is present, it first builds the domain
 * vocabularies and the info-table names, so that each index table can resolve its domvoc_id and
 * info_table_id against them. getProperty, getDomVocs and getIndexTables only return what the last
 * readConfig call stored, so they must be called after it.
 */
package taltelor.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigReader {

    /**
     * Names of the files that callers pass to readConfig; they are resolved as conf/<name> through
     * the given ClassLoader.
     */
    public static String WEBAPP_CONF = "taltelor_webapp_conf.xml";
    public static String RMI_CONF = "taltelor_rmi_conf.xml";

    // --- vectors for holding various around the web application
    private static Vector indexTables;
    private static Vector domVocs;

    // --- rmi configuration params
    private static String dbConnectivity;
    private static String subProtocol;
    private static String dbDriver;
    private static String host;
    private static String database;
    private static String username;
    private static String password;
    private static String maxDBConnections;
    private static String rmiServer;

    //================================================================================

    /**
     * Takes the given XML configuration file and interprets the tags for storing.
     * @param whichConfig name of the configuration file, looked up under conf/
     */

    public static void readConfig(ClassLoader loader, String whichConfig)
	throws Exception
    {
	// Fresh vectors on every call, so the results of an earlier read are dropped here. Vectors
	// already handed out by the getters keep their old contents.
	indexTables = new Vector(10,5);
	domVocs = new Vector(5,2);

	// --- build a DOM tree from the XML document, without resolving external entities
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// With external entities turned off, entity references in the file are not fetched from
	// outside resources while parsing.
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	// getResource returns null when conf/<whichConfig> is not on the class path, and the
	// openStream call then throws a NullPointerException.
	Document document = factory.newDocumentBuilder().parse(
                    loader.getResource(new StringBuffer().append("conf/").append(whichConfig).toString()).openStream() );

	// --- read in rmi configuration parameters
	NodeList rmi = document.getElementsByTagName("rmi");
	// Each lookup searches the whole document, not only the rmi element, and takes the first
	// match. A missing tag, or an element with no text, throws a NullPointerException and ends the
	// read.
	if(rmi != null && rmi.getLength() > 0)
	    {
		dbConnectivity = document.getElementsByTagName("connectivity").item(0).getChildNodes().item(0).getNodeValue().trim();
		subProtocol = document.getElementsByTagName("subprotocol").item(0).getChildNodes().item(0).getNodeValue().trim();
		dbDriver = document.getElementsByTagName("driver").item(0).getChildNodes().item(0).getNodeValue().trim();
		host = document.getElementsByTagName("host").item(0).getChildNodes().item(0).getNodeValue().trim();
		database = document.getElementsByTagName("database").item(0).getChildNodes().item(0).getNodeValue().trim();
		username = document.getElementsByTagName("username").item(0).getChildNodes().item(0).getNodeValue().trim();
		password = document.getElementsByTagName("password").item(0).getChildNodes().item(0).getNodeValue().trim();
		maxDBConnections = document.getElementsByTagName("maxallowedconnections").item(0).getChildNodes().item(0).getNodeValue().trim();
		rmiServer = document.getElementsByTagName("rmiserver").item(0).getChildNodes().item(0).getNodeValue().trim();
	    }

	// --- read in webapp configuration parameters
	NodeList webapp = document.getElementsByTagName("webapp");
	// A file without webapp stops here, leaving the two vectors empty rather than null.
	if(webapp == null || webapp.getLength() < 1) return;

	// read in the <domvocs>
	String domvoc_id;
	String name;
	String descr;

	DomainVocabulary currentDomVoc;
	Node node;

	// Maps each domvoc id attribute to its DomainVocabulary. If an id is duplicated, the later
	// entry wins in the map, but both entries stay in domVocs.
	Map domVocMap = new HashMap(5,2);
	NodeList domVocNodes = document.getElementsByTagName("domvoc");
	for(int i=0; i<domVocNodes.getLength(); i++)
	    {
		node=domVocNodes.item(i);
		if(node.getNodeType() == Node.ELEMENT_NODE)
		    {
			Element domVocElem = (Element)node;
			domvoc_id = domVocElem.getAttribute("id");
			// Unlike valueFromNode, this chain throws when name or description is missing or
			// empty.
			name = domVocElem.getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue().trim();
			descr = domVocElem.getElementsByTagName("description").item(0).getChildNodes().item(0).getNodeValue().trim();

			currentDomVoc = new DomainVocabulary(name,descr);
			domVocs.add(currentDomVoc);
			domVocMap.put(domvoc_id,currentDomVoc);
		    }
	    }

	// read in the <info_tables> and build a map.
	String info_table_id,infoTable;
	// Maps each info_table id to its name, which is the only value the index tables take from it.
	Map infoTableNames = new HashMap(5,2);
	NodeList infoTableNodes = document.getElementsByTagName("info_table");
	for(int i=0; i<infoTableNodes.getLength(); i++)
	    {
		node=infoTableNodes.item(i);
		if(node.getNodeType() == Node.ELEMENT_NODE)
		    {
			Element infoTabElem = (Element)node;
			info_table_id = infoTabElem.getAttribute("id");
			name = infoTabElem.getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue().trim();
			descr = infoTabElem.getElementsByTagName("description").item(0).getChildNodes().item(0).getNodeValue().trim();
			infoTableNames.put(info_table_id,name);
		    }
	    }

	// read in each <index_table>

	String retrievalStr;
	boolean retrieval;
	String input_identifier;
	String organism;
	NodeList indexTableNodes = document.getElementsByTagName("index_table");
	for(int i=0; i<indexTableNodes.getLength(); i++)
	    {
		node=indexTableNodes.item(i);
		if(node.getNodeType() == Node.ELEMENT_NODE)
		    {
			Element indTabElem = (Element)node;
			retrievalStr = indTabElem.getAttribute("retrieval");
			// Only the exact value "yes" counts; "Yes" or a missing attribute (getAttribute
			// returns "") gives false.
			if(retrievalStr.equals("yes")) retrieval = true;
			else retrieval = false;
			// valueFromNode tolerates missing tags, so absent fields become empty strings instead
			// of errors.
			name = valueFromNode(indTabElem,"name");
			descr = valueFromNode(indTabElem,"description");
			organism = valueFromNode(indTabElem,"organism");
			domvoc_id = valueFromNode(indTabElem,"domvoc_id");
			input_identifier = valueFromNode(indTabElem,"input_identifier");
			info_table_id = valueFromNode(indTabElem,"info_table_id");
			// An id that is unknown or empty makes the map lookup return null, so the IndexTable
			// gets a null vocabulary or info-table name.
			IndexTable indTab = new IndexTable(name,organism,descr,
							   (DomainVocabulary)domVocMap.get(domvoc_id),
							   input_identifier,
							   (String)infoTableNames.get(info_table_id),
							   retrieval);
			indexTables.add(indTab);
		    }

	    }
    }

    public static Vector  getDomVocs() { return domVocs; }

    public static Vector getIndexTables() { return indexTables; }

    /**
     * Keys are the exact field names. An unknown key, or any key before an rmi section has been
     * read, gives null, and a null key throws.
     */
    public static String getProperty(String key)
    {
	if(key.equals("dbConnectivity")) return dbConnectivity;
	if(key.equals("subProtocol")) return subProtocol;
	if(key.equals("dbDriver")) return dbDriver;
	if(key.equals("host")) return host;
	if(key.equals("database")) return database;
	if(key.equals("username")) return username;
	if(key.equals("password")) return password;
	if(key.equals("maxDBConnections")) return maxDBConnections;
	if(key.equals("rmiServer")) return rmiServer;

	return null;
    }
    /**
     * Returns the trimmed value of the first child of the first matching descendant; for example,
     * <name> abc </name> gives "abc". It returns "" when the tag is absent or empty.
     */
    private static String valueFromNode(Element elem, String tag)
    {
	String retval="";
	NodeList nl = elem.getElementsByTagName(tag);
	if(nl.getLength() != 0 && nl.item(0).getFirstChild() != null) retval=nl.item(0).getFirstChild().getNodeValue().trim();
	return retval;
    }

}
