/*
 * Starts each RMI back-end server and one SOAP gateway once for the whole class, then checks every
 * SOAPClient operation against the answer the same server gives when called straight over RMI. The
 * gateway URL and a dead URL, where nothing listens, are static state shared by all tests.
 * useServers rewrites the client's server list. Every test that changes that list puts the gateway
 * back in a finally block, so later tests can still reach it. settingsBack reads the settings
 * again once all tests have run.
 */
package selbeto.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import blast.Blast;
import crm.Crm;
import garvono.GarvoNo;
import gateway.GatewayServer;
import go4g.GO4G;
import ipr.Ipr;
import kegg.Kegg;
import selbeto.util.GlobalProperties;
import solrario.SolraRio;
import taltelor.rmi.TalteLor;
import testsupport.Servers;

/**
 * SOAPClient's operations through the SOAP gateway (started by its main on a free port) and the
 * RMI back end (each server through its main), with genes of the seed.
 */
public class SOAPClientTest {

	/**
	 * Ensembl gene ids for the GO4G, Ipr, SolraRio and CRM calls. The same list goes through the
	 * gateway and straight to each RMI server, so the two answers can be compared cell by cell.
	 */
	private static final Vector DNAREPAIR = new Vector(Arrays.asList("ENSG00000141510", "ENSG00000012048",
			"ENSG00000139618", "ENSG00000149311", "ENSG00000183765", "ENSG00000051180"));

	/** Entrez Gene (LocusLink) ids of TP53, BRCA1, BRCA2, ATM and one the seed lacks. */
	private static final Vector DNAREPAIR_LL = new Vector(Arrays.asList("7157", "672", "675", "472", "999999"));

	/**
	 * URL of the gateway started in backEnd; useServers restores it after any test that swaps the
	 * server list.
	 */
	private static String gateway;

	/**
	 * URL on a second free port where no gateway is started, so calls to it cannot connect; used
	 * to check skipping and the NaN fallback.
	 */
	private static String dead;

	/**
	 * Servers must run before the gateway starts, and gateway.registry must be set before
	 * GatewayServer.main, so that the gateway can reach the back end.
	 */
	@BeforeClass
	public static void backEnd() throws Exception {
		File temp = new File(Servers.BUILD, "rmi-temp");
		// The servers write their temp files here; SolraRioImplTest shows that a missing temp
		// folder makes a call fail with an IOException.
		temp.mkdirs();
		// The same -D settings go to every server. Folder paths are absolute and end in a slash,
		// the script and matrix paths are files.
		String[] settings = { "-DtempfilePath=" + temp.getAbsolutePath() + "/",
				"-Dperl_scripts_path=" + new File("stubs/scripts").getAbsolutePath() + "/",
				"-Dalign_script=" + new File("stubs/scripts/align2ensemblgenes.pl").getAbsolutePath(),
				"-Dmodulesearch_classpath=" + new File(Servers.BUILD, "classes").getAbsolutePath(),
				"-Dmodulesearch_matrix=" + new File("stubs/modulesearch/matrices.mc").getAbsolutePath(),
				"-Densembl.host=127.0.0.1" };
		// Pairs of implementation class and registry name; Servers.lookup later takes the second
		// element, e.g. "TalteLorService".
		String[][] servers = { { "go4g.GO4GImpl", "GO4G" }, { "ipr.IprImpl", "Ipr" }, { "kegg.KeggImpl", "Kegg" },
				{ "solrario.SolraRioImpl", "SolraRio" }, { "blast.BlastImpl", "Blast" },
				{ "garvono.GarvoNoImpl", "GarvoNo" }, { "crm.CrmImpl", "Crm" },
				{ "taltelor.rmi.TalteLorImpl", "TalteLorService" } };
		for (int i = 0; i < servers.length; i++) {
			Servers.start(servers[i][0], servers[i][1], settings);
		}
		System.setProperty("gateway.registry", Servers.registry());
		int port = Servers.freePort();
		GatewayServer.main(new String[] { String.valueOf(port) });
		gateway = "http://127.0.0.1:" + port + "/axis/services/SelbetoGateway";
		// freePort is asked again, so this port differs from the gateway's while that port is in
		// use; nothing is ever started on it.
		dead = "http://127.0.0.1:" + Servers.freePort() + "/axis/services/SelbetoGateway";
		// From here on, SOAPClient sends every call only to this gateway.
		useServers(new String[] { gateway });
	}

	@AfterClass
	public static void settingsBack() {
		// Runs after all tests, so the settings are read again after useServers and the setters
		// changed them.
		GlobalProperties.readProperties();
	}

	/** Makes the given URLs the whole SOAP server list of the settings. */
	private static void useServers(String[] urls) throws Exception {
		// The old list is read before the field is replaced, so the loop below can still name
		// every former server.
		Vector old = GlobalProperties.getSOAPServers();
		Field base = GlobalProperties.class.getDeclaredField("soapServers");
		base.setAccessible(true);
		// Setting the private static field needs setAccessible; the null target works because the
		// field is static.
		base.set(null, new Vector());
		for (int i = 0; i < old.size(); i++) {
			// Removal comes before adding, so a URL that is both old and new, such as the gateway,
			// ends up listed exactly once.
			GlobalProperties.removeSOAPServer((String) old.get(i));
		}
		for (int i = 0; i < urls.length; i++) {
			GlobalProperties.addSOAPServer(urls[i]);
		}
	}

	/**
	 * The where clause is appended verbatim. "order by 1" sorts on gene_stable_id, so
	 * ENSG00000012048 (BRCA1) comes before ENSG00000141510 (TP53). When no server answers, the
	 * result is null.
	 */
	private static String[][] martGenes(String where) throws Exception {
		return SOAPClient.executeQuery(GlobalProperties.getMartDbDriver(), GlobalProperties.getMartUrl(),
				GlobalProperties.getMartUser(), GlobalProperties.getMartPassword(),
				"select gene_stable_id, display_id from hsapiens_gene_ensembl__gene__main where " + where
						+ " order by 1");
	}

	/** The rows of GO4G, Ipr, SolraRio and Kegg come through cell by cell; an empty list has none. */
	@Test
	public void tableOperationsAnswerTheRowsOfTheirService() throws Exception {
		String[][] go = SOAPClient.runGO4G("homo_sapiens", 0.05, DNAREPAIR);
		// A non-empty answer keeps the comparison below from passing on two empty tables.
		assertTrue(go.length > 0);
		assertArrayEquals(((GO4G) Servers.lookup("GO4G")).run("homo_sapiens", 0.05, DNAREPAIR), go);
		assertArrayEquals(((Ipr) Servers.lookup("Ipr")).run("homo_sapiens", 0.05, DNAREPAIR),
				SOAPClient.runIpr("homo_sapiens", 0.05, DNAREPAIR));
		assertArrayEquals(((SolraRio) Servers.lookup("SolraRio")).run("homo_sapiens", 0.05, DNAREPAIR),
				SOAPClient.runSolraRio("homo_sapiens", 0.05, DNAREPAIR));
		// Kegg takes LocusLink ids and no species, unlike the three operations above.
		String[][] kegg = SOAPClient.runKegg(0.05, DNAREPAIR_LL);
		assertTrue(kegg.length > 0);
		assertArrayEquals(((Kegg) Servers.lookup("Kegg")).run(0.05, DNAREPAIR_LL), kegg);
		// An empty gene list gives a table of zero rows, not null.
		assertEquals(0, SOAPClient.runGO4G("homo_sapiens", 0.05, new Vector()).length);
	}

	/** A BLAST database of two globins and TP53 gives HBD a globin hit; HBA1 and MB align. */
	@Test
	public void blastOperations() throws Exception {
		String core = GlobalProperties.getHumanCoreUrl();
		// The three ids are joined with '|' into one argument; the returned value is the database
		// path, which the finally block uses.
		String db = SOAPClient.createBlastDb(core, "ENSG00000206172|ENSG00000244734|ENSG00000141510");
		try {
			String hit = SOAPClient.blastOnDb(core, "ENSG00000223609", db);
			// The hit line starts with the query id followed by a space.
			assertTrue(hit.startsWith("ENSG00000223609 "));
			assertEquals(((Blast) Servers.lookup("Blast")).blastOnDb(core, "ENSG00000223609", db), hit);
		} finally {
			// Deletes every file named after the database plus a dot, which covers all its index
			// files, even when an assertion above fails.
			File[] files = new File(db).getParentFile().listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().startsWith(new File(db).getName() + ".")) {
					files[i].delete();
				}
			}
		}
		double e = SOAPClient.runGarvoNo("ENSG00000206172", "ENSG00000198125");
		// An e-value below 1e-50, so the two globins are clearly related.
		assertTrue(e < 1e-50);
		// Delta 0: the double has to come through SOAP unchanged.
		assertEquals(((GarvoNo) Servers.lookup("GarvoNo")).run("ENSG00000206172", "ENSG00000198125"), e, 0);
	}

	/** The module searches answer the module of the service; runCRM28Scan scans each gene alone and leaves out genes with no region. */
	@Test
	public void crmOperations() throws Exception {
		Crm crm = (Crm) Servers.lookup("Crm");
		String module = SOAPClient.runCRMSearch(3, 200, DNAREPAIR);
		// runCRMSearch and runCRM28Search are compared with module sizes 3 and 5 against modSearch
		// directly.
		assertEquals(crm.modSearch(3, 200, DNAREPAIR), module);
		assertEquals(crm.modSearch(5, 200, DNAREPAIR), SOAPClient.runCRM28Search(5, 200, DNAREPAIR));
		// The scan calls get the module without spaces.
		module = module.replace(" ", "");
		Vector genes = new Vector(Arrays.asList("ENSG00000124762", "ENSG00000075624", "ENSG00000155657"));
		assertEquals(crm.modScan(module, genes, 200), SOAPClient.runCRMScan(module, genes, 200));
		// One line per gene that has a region, each written as "gene|scan result".
		String[] lines = SOAPClient.runCRM28Scan(module, genes, 200).split("\n");
		// TTN has no region (-1): left out, which CisRegModule28Model reads as no match
		assertEquals(2, lines.length);
		// lines[i] is paired with genes.get(i). This holds only because the left-out gene is the
		// last one, ENSG00000155657.
		for (int i = 0; i < lines.length; i++) {
			// A one-gene list, so the direct modScan scans each gene alone, as runCRM28Scan does.
			Vector one = new Vector(Arrays.asList(genes.get(i)));
			assertEquals(genes.get(i) + "|" + crm.modScan(module, one, 200), lines[i]);
		}
	}

	/** The species becomes the organism "ll" of the text tables; the profile is TalteLor's. */
	@Test
	public void textOperationAnswersTheAveragedProfile() throws Exception {
		// A limit of Integer.MAX_VALUE, so toASCII writes every term.
		String profile = SOAPClient.runTXTGate("homo_sapiens", DNAREPAIR_LL, "locuslink", "medline", "go", "tfidf")
				.toASCII(Integer.MAX_VALUE);
		// The species becomes "ll" and the ids a LinkedHashSet. The max-genes argument is 0, which
		// id2pmid in TalteLorImplTest shows means no limit.
		String direct = ((TalteLor) Servers.lookup("TalteLorService")).getProfile("taltelor", "ll",
				new LinkedHashSet(DNAREPAIR_LL), "locuslink", 0, "medline", "go", "tfidf").toASCII(Integer.MAX_VALUE);
		assertTrue(profile.length() > 0);
		// The lines are compared as sorted sets, so the order among equal weights does not matter.
		assertEquals(new TreeSet(Arrays.asList(direct.split("\n"))), new TreeSet(Arrays.asList(profile.split("\n"))));
	}

	@Test
	public void executeQueryAnswersTheRowsOfASelect() throws Exception {
		String[][] rows = martGenes("display_id in ('TP53', 'BRCA1')");
		assertArrayEquals(new String[][] { { "ENSG00000012048", "BRCA1" }, { "ENSG00000141510", "TP53" } }, rows);
		// An id the Mart lacks gives zero rows, not null.
		assertEquals(0, martGenes("display_id = 'NOSUCHGENE'").length);
	}

	/** Many parallel calls of one operation through a fresh gateway all answer. */
	@Test
	public void aFreshGatewayAnswersParallelCalls() throws Exception {
		// A second gateway on its own port, so these calls start on a gateway nothing has used
		// yet.
		int port = Servers.freePort();
		GatewayServer.main(new String[] { String.valueOf(port) });
		// 32 threads for 400 calls keep many requests in flight at once.
		ExecutorService pool = Executors.newFixedThreadPool(32);
		try {
			useServers(new String[] { "http://127.0.0.1:" + port + "/axis/services/SelbetoGateway" });
			Future[] calls = new Future[400];
			for (int i = 0; i < calls.length; i++) {
				calls[i] = pool.submit(new Callable() {
					public Object call() throws Exception {
						return Boolean.valueOf(SOAPClient.isAvailable("selbeto.KeggModel"));
					}
				});
			}
			for (int i = 0; i < calls.length; i++) {
				// get() rethrows any exception a call threw, so every call must succeed and answer
				// TRUE.
				assertEquals(Boolean.TRUE, calls[i].get());
			}
		} finally {
			pool.shutdown();
			// The pool is shut down and the first gateway is restored even when a call fails.
			useServers(new String[] { gateway });
		}
	}

	@Test
	public void isAvailableForServicesAndDatabases() throws Exception {
		assertTrue(SOAPClient.isAvailable("selbeto.GOModel"));
		assertTrue(SOAPClient.isAvailable("selbeto.TextModel"));
		// A model name the gateway does not know gives false, not an exception.
		assertFalse(SOAPClient.isAvailable("selbeto.NoSuchModel"));
		assertTrue(SOAPClient.isAvailable("selbeto.Motif28Model"));
		String url = GlobalProperties.getDIPDbUrl();
		try {
			// A JDBC URL on a free port where nothing listens, so the DIP database cannot be
			// reached; the old URL is restored in finally.
			GlobalProperties.setDIPDbUrl("jdbc:mysql://127.0.0.1:" + Servers.freePort() + "/submodels");
			assertFalse(SOAPClient.isAvailable("selbeto.DIPModel"));
		} finally {
			GlobalProperties.setDIPDbUrl(url);
		}
	}

	@Test
	public void aServerThatDoesNotAnswerIsSkipped() throws Exception {
		try {
			useServers(new String[] { dead, gateway });
			// The dead server is listed first: the client moves on to the gateway and gets one row
			// for TP53.
			assertEquals(1, martGenes("display_id = 'TP53'").length);
			useServers(new String[] { dead });
			// With no server answering, executeQuery gives null rather than throwing.
			assertNull(martGenes("display_id = 'TP53'"));
		} finally {
			useServers(new String[] { gateway });
		}
	}

	@Test
	public void aComparisonNoServerAnswersIsNaN() throws Exception {
		try {
			useServers(new String[] { dead });
			// When no server answers, runGarvoNo gives NaN rather than throwing.
			assertTrue(Double.isNaN(SOAPClient.runGarvoNo("ENSG00000206172", "ENSG00000244734")));
		} finally {
			useServers(new String[] { gateway });
		}
	}
}
