package selbeto.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import gateway.GatewayServer;
import selbeto.util.GlobalProperties;
import testsupport.Servers;

/**
 * SOAPClient's operations through the SOAP gateway (started by its main on a free port) and the
 * RMI back end (each server through its main), with genes of the seed.
 */
public class SOAPClientTest {

	private static final String[] DNAREPAIR = { "ENSG00000141510", "ENSG00000012048", "ENSG00000139618",
			"ENSG00000149311", "ENSG00000183765", "ENSG00000051180" };

	private static String gateway;

	private static String dead;

	@BeforeClass
	public static void backEnd() throws Exception {
		System.setProperty("gateway.registry", Servers.registry());
		int port = Servers.freePort();
		GatewayServer.main(new String[] { String.valueOf(port) });
		gateway = "http://127.0.0.1:" + port + "/axis/services/SelbetoGateway";
		dead = "http://127.0.0.1:" + Servers.freePort() + "/axis/services/SelbetoGateway";
		useServers(new String[] { gateway });
	}

	/** Makes the given URLs the whole SOAP server list of the settings. */
	private static void useServers(String[] urls) throws Exception {
		Vector old = GlobalProperties.getSOAPServers();
		Field base = GlobalProperties.class.getDeclaredField("soapServers");
		base.setAccessible(true);
		base.set(null, new Vector());
		for (int i = 0; i < old.size(); i++) {
			GlobalProperties.removeSOAPServer((String) old.get(i));
		}
		for (int i = 0; i < urls.length; i++) {
			GlobalProperties.addSOAPServer(urls[i]);
		}
	}

	private static String[][] martGenes(String where) throws Exception {
		return SOAPClient.executeQuery(GlobalProperties.getMartDbDriver(), GlobalProperties.getMartUrl(),
				GlobalProperties.getMartUser(), GlobalProperties.getMartPassword(),
				"select gene_stable_id, display_id from hsapiens_gene_ensembl__gene__main where " + where
						+ " order by 1");
	}

	@Test
	public void executeQueryAnswersTheRowsOfASelect() throws Exception {
		String[][] rows = martGenes("display_id in ('TP53', 'BRCA1')");
		assertArrayEquals(new String[][] { { "ENSG00000012048", "BRCA1" }, { "ENSG00000141510", "TP53" } }, rows);
		assertEquals(0, martGenes("display_id = 'NOSUCHGENE'").length);
	}

	@Test
	public void isAvailableForServicesAndDatabases() throws Exception {
		assertFalse(SOAPClient.isAvailable("selbeto.NoSuchModel"));
		assertTrue(SOAPClient.isAvailable("selbeto.Motif28Model"));
		String url = GlobalProperties.getDIPDbUrl();
		try {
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
			assertEquals(1, martGenes("display_id = 'TP53'").length);
			useServers(new String[] { dead });
			assertNull(martGenes("display_id = 'TP53'"));
		} finally {
			useServers(new String[] { gateway });
		}
	}
}
