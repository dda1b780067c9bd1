/*
 * Runs SelbeToMain.main on two temporary list files and captures what it prints to standard
 * output. It checks that only the GO column holds scores, with the held-out DNA repair gene
 * scoring below the unrelated genes. Other program tests call backEnd from their own setup.
 */
package selbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import gateway.GatewayServer;
import selbeto.util.GlobalProperties;
import testsupport.Servers;

/**
 * SelbeToMain builds the GO submodel on a training list file and prints a line of scores for
 * each gene of the test list file.
 */
public class SelbeToMainProgramTest {

	static String gateway;

	/**
	 * The RMI servers of the submodel tests and a gateway of the program tests on a free port, the
	 * only SOAP server of the settings whatever other tests left there.
	 */
	@BeforeClass
	public static void backEnd() throws Exception {
		SubModelTest.backEnd();
		// Starts only one gateway per JVM; later calls reuse its URL instead of starting another
		// server.
		if (gateway == null) {
			System.setProperty("gateway.registry", Servers.registry());
			int port = Servers.freePort();
			GatewayServer.main(new String[] { String.valueOf(port) });
			gateway = "http://127.0.0.1:" + port + "/axis/services/SelbetoGateway";
		}
		GlobalProperties.getSOAPServers();
		String[] lists = { "soapServers", "userSoapServers" };
		for (String name : lists) {
			Field f = GlobalProperties.class.getDeclaredField(name);
			f.setAccessible(true);
			// Both lists are replaced by empty vectors through reflection, so the gateway added
			// next is the only SOAP server.
			f.set(null, new Vector());
		}
		GlobalProperties.addSOAPServer(gateway);
	}

	/**
	 * Writes one id per line to a temporary file deleted on exit and returns its path, the form
	 * SelbeToMain reads.
	 */
	static String list(String... ids) throws Exception {
		File f = File.createTempFile("list", ".txt");
		f.deleteOnExit();
		PrintWriter pw = new PrintWriter(f);
		for (String id : ids)
			pw.println(id);
		pw.close();
		return f.getPath();
	}

	@Test
	public void scoresTheTestListWithTheGoModelOfTheTrainingList() throws Exception {
		String[] dnarepair = ((String) SubModelTest.GROUPS.get("dnarepair")).split(" ");
		// The last DNA repair gene is held out of training; the test list holds it, three
		// unrelated genes and an empty line.
		String held = dnarepair[dnarepair.length - 1];
		String[] train = new String[dnarepair.length - 1];
		System.arraycopy(dnarepair, 0, train, 0, train.length);
		String[] test = { held, "ENSG00000075624", "", "ENSG00000111640", "ENSG00000163631" };

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		// Output goes into a buffer, and finally restores System.out even when main throws.
		try {
			SelbeToMain.main(new String[] { list(train), list(test) });
		} finally {
			System.setOut(out);
		}

		// id, then the scores of Text, GO, Ipr, Expression, EST, Motif and SolraRio
		Map go = new HashMap();
		for (String line : buf.toString().split("\n")) {
			String[] cells = line.split("\t");
			// Only rows of eight cells that start with an Ensembl id are result lines; any other
			// printed text is skipped.
			if (cells.length == 8 && cells[0].startsWith("ENSG")) {
				go.put(cells[0], Double.valueOf(cells[2]));
				for (int i = 3; i < 8; i++)
					assertEquals("NaN", cells[i]);
				assertEquals("NaN", cells[1]);
			}
		}
		// Four rows come back, for the held-out gene and the three unrelated ones; the empty line
		// yields none.
		assertEquals(4, go.size());
		double heldScore = ((Double) go.get(held)).doubleValue();
		// A lower score ranks better, so every unrelated gene must score strictly above the
		// held-out one.
		for (int i = 1; i < test.length; i++)
			if (!test[i].equals(""))
				assertTrue(test[i] + " scores before the held-out gene", heldScore < ((Double) go.get(test[i])).doubleValue());
	}
}
