/*
 * Stand-in for the outside SOAP server that selbeto.ext.SOAPClient calls (SOAP_SERVER_i of
 * conf/selbeto.conf): the one RPC service of stubs/gateway/server-config.wsdd, whose public
 * methods are the client's operations. Each hands its work to the project's RMI service for that
 * job, looked up in the registry named by the system property gateway.registry (host or
 * host:port), or runs the JDBC itself. Lists arrive one id per line; tables go back as rows on
 * lines, cells split by tabs.
 * Axis reads the parameter names of these methods from this class file and cannot parse the
 * invokedynamic entries that string concatenation with + compiles to: strings are joined with
 * StringBuffer here.
 */
package gateway;

import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import blast.Blast;
import crm.Crm;
import garvono.GarvoNo;
import go4g.GO4G;
import ipr.Ipr;
import kegg.Kegg;
import solrario.SolraRio;
import taltelor.rmi.TalteLor;
import taltelor.util.CombinedDocTermVector;

public class SelbetoGateway {

	/** The RMI service behind each submodel that isAvailable(serviceName) is asked about. */
	private static final Map SERVICES = new HashMap();
	static {
		SERVICES.put("selbeto.GOModel", "GO4G");
		SERVICES.put("selbeto.IprModel", "Ipr");
		SERVICES.put("selbeto.KeggModel", "Kegg");
		SERVICES.put("selbeto.SolraRioModel", "SolraRio");
		SERVICES.put("selbeto.BlastModel", "Blast");
		SERVICES.put("selbeto.GarvoNoModel", "GarvoNo");
		SERVICES.put("selbeto.CisRegModuleModel", "Crm");
		SERVICES.put("selbeto.CisRegModule28Model", "Crm");
		SERVICES.put("selbeto.TextModel", "TalteLorService");
	}

	/** Names the connection TalteLor keeps for the gateway; the database is the one of its settings. */
	private static final String TXT_DB = "taltelor";

	private static Object lookup(String name) throws Exception {
		return Naming.lookup(new StringBuffer("//").append(System.getProperty("gateway.registry", "localhost"))
				.append('/').append(name).toString());
	}

	private static Vector list(String entries) {
		Vector ids = new Vector();
		StringTokenizer st = new StringTokenizer(entries, "\n");
		while (st.hasMoreTokens()) {
			String id = st.nextToken().trim();
			if (!id.equals("")) {
				ids.add(id);
			}
		}
		return ids;
	}

	private static String rows(String[][] table) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; table != null && i < table.length; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			for (int j = 0; j < table[i].length; j++) {
				if (j > 0) {
					sb.append('\t');
				}
				sb.append(table[i][j] == null ? "" : table[i][j]);
			}
		}
		return sb.toString();
	}

	public double runBlast2Seq(String id1, String id2) throws Exception {
		return ((GarvoNo) lookup("GarvoNo")).run(id1, id2);
	}

	public String createBlastDb(String ensCoreDb, String genes) throws Exception {
		return ((Blast) lookup("Blast")).createBlastDb(ensCoreDb, genes);
	}

	public String blastOnDb(String ensCoreDb, String genes, String localDbFile) throws Exception {
		return ((Blast) lookup("Blast")).blastOnDb(ensCoreDb, genes, localDbFile);
	}

	public String runCRMSearch(int tfs, int bpWindow, String entries) throws Exception {
		return ((Crm) lookup("Crm")).modSearch(tfs, bpWindow, list(entries));
	}

	public String runCRM28Search(int tfs, int bpWindow, String entries) throws Exception {
		return ((Crm) lookup("Crm")).modSearch(tfs, bpWindow, list(entries));
	}

	public double runCRMScan(String module, String entries, int bpWindow) throws Exception {
		return ((Crm) lookup("Crm")).modScan(module, list(entries), bpWindow).doubleValue();
	}

	/**
	 * One line "gene|score" per gene, each gene scanned on its own; a gene with no region (-1)
	 * is left out, which the client reads as no match.
	 */
	public String runCRM28Scan(String module, String entries, int bpWindow) throws Exception {
		Crm crm = (Crm) lookup("Crm");
		Vector genes = list(entries);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < genes.size(); i++) {
			Vector one = new Vector();
			one.add(genes.get(i));
			Double score = crm.modScan(module, one, bpWindow);
			if (score.doubleValue() == -1) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(genes.get(i)).append('|').append(score);
		}
		return sb.toString();
	}

	public String runGO4G(String species, double threshold, String entries) throws Exception {
		return rows(((GO4G) lookup("GO4G")).run(species, threshold, list(entries)));
	}

	public String runIpr(String species, double threshold, String entries) throws Exception {
		return rows(((Ipr) lookup("Ipr")).run(species, threshold, list(entries)));
	}

	public String runSolraRio(String species, double threshold, String entries) throws Exception {
		return rows(((SolraRio) lookup("SolraRio")).run(species, threshold, list(entries)));
	}

	public String runKegg(double threshold, String entries) throws Exception {
		return rows(((Kegg) lookup("Kegg")).run(threshold, list(entries)));
	}

	/** The averaged text profile of the genes: "id TAB term TAB weight" lines. */
	public String runTXTGate(String organism, String entries, String idtype, String corpus, String domvoc,
			String weighting) throws Exception {
		// The text tables name human genes by the organism code "ll" (LocusLink).
		if (organism.equalsIgnoreCase("homo_sapiens") || organism.equalsIgnoreCase("human")) {
			organism = "ll";
		}
		CombinedDocTermVector v = ((TalteLor) lookup("TalteLorService")).getProfile(TXT_DB, organism,
				new LinkedHashSet(list(entries)), idtype, 0, corpus, domvoc, weighting);
		System.out.println(new StringBuffer("[Gateway] text profile, not found: ").append(v.getNotFound()));
		return v.toASCII(Integer.MAX_VALUE);
	}

	public String executeQuery(String dbDriver, String dbURL, String dbUser, String dbPassword, String dbQuery)
			throws Exception {
		Class.forName(dbDriver);
		Connection con = DriverManager.getConnection(dbURL, dbUser, dbPassword);
		try {
			ResultSet rs = con.createStatement().executeQuery(dbQuery);
			int n = rs.getMetaData().getColumnCount();
			Vector table = new Vector();
			while (rs.next()) {
				String[] row = new String[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getString(i + 1);
				}
				table.add(row);
			}
			return rows((String[][]) table.toArray(new String[0][]));
		} finally {
			con.close();
		}
	}

	/** Whether the service behind the submodel answers (TalteLor through isRunning). */
	public boolean isAvailable(String serviceName) {
		try {
			String name = (String) SERVICES.get(serviceName);
			if (name == null) {
				return false;
			}
			Object service = lookup(name);
			return !(service instanceof TalteLor) || ((TalteLor) service).isRunning();
		} catch (Exception e) {
			System.out.println(new StringBuffer("[Gateway] not available: ").append(serviceName).append(' ').append(e));
			return false;
		}
	}

	/** Whether a connection to the database opens. */
	public boolean isAvailable(String dbDriver, String dbURL, String dbUser, String dbPassword) {
		try {
			Class.forName(dbDriver);
			DriverManager.getConnection(dbURL, dbUser, dbPassword).close();
			return true;
		} catch (Exception e) {
			System.out.println(new StringBuffer("[Gateway] not available: ").append(dbURL).append(' ').append(e));
			return false;
		}
	}
}
