/*
 * One GO4G server is shared by the class. The later tests instead build GO4GImpl directly in this
 * JVM and steer it through system properties, which they clear in finally so the other tests see
 * the defaults. Each row holds a term id, a name, two count fields and two p-values, and the fifth
 * cell is below the sixth for the top term.
 */
package go4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Servers;

public class GO4GImplTest {

	private static GO4G go4g;

	/**
	 * The server starts once for the class; the field is static because JUnit creates a new
	 * instance for every test.
	 */
	@BeforeClass
	public static void start() throws Exception {
		new File(Servers.BUILD, "rmi-temp").mkdirs();
		Servers.start("go4g.GO4GImpl", "GO4G", "-DtempfilePath=" + new File(Servers.BUILD, "rmi-temp").getAbsolutePath() + "/",
				"-Dperl_scripts_path=" + new File("stubs/scripts").getAbsolutePath() + "/");
		go4g = (GO4G) Servers.lookup("GO4G");
	}

	/** The DNA repair genes and an id the seed lacks: their shared terms first, with small p-values. */
	@Test
	public void runFindsTheSharedTermsOfAGroup() throws Exception {
		Vector genes = new Vector(Arrays.asList("ENSG00000141510", "ENSG00000012048", "ENSG00000139618", "ENSG00000149311",
				"ENSG00000183765", "ENSG00000051180", "ENSG00000135679", "ENSG00000124762", "ENSG00000000000"));
		String[][] rows = go4g.run("homo_sapiens", 0.05, genes);
		assertEquals(3, rows.length);
		assertEquals(Arrays.asList("GO:0006281", "DNA repair", "8", "1"), Arrays.asList(rows[0]).subList(0, 4));
		assertTrue(Double.parseDouble(rows[0][5]) < 1e-5);
		assertTrue(Double.parseDouble(rows[0][4]) < Double.parseDouble(rows[0][5]));
		assertEquals("GO:0000077", rows[2][0]);
	}

	/** A term every gene has is not over-represented: only a threshold of 1 lets it through. */
	@Test
	public void theThresholdLeavesOutLargerCorrectedPValues() throws Exception {
		Vector genes = new Vector(Arrays.asList("ENSG00000075624", "ENSG00000111640"));
		String[][] all = go4g.run("homo_sapiens", 1.0, genes);
		// With a threshold of 1.0 every row passes, and this last row carries all six cells.
		assertEquals(Arrays.asList("GO:0005515", "protein binding", "2", "1", "1", "1"), Arrays.asList(all[all.length - 1]));
		assertEquals(0, go4g.run("homo_sapiens", 0.5, genes).length);
	}

	/** A temp folder that is missing: the call fails instead of answering an empty table. */
	@Test(expected = IOException.class)
	public void runReportsAListFileItCannotWrite() throws Exception {
		// The property is set before the implementation is built, and the finally clause clears it
		// so it does not leak into other tests.
		System.setProperty("tempfilePath", new File(Servers.BUILD, "no-such-folder").getAbsolutePath() + "/");
		try {
			new GO4GImpl().run("homo_sapiens", 0.05, new Vector(Arrays.asList("ENSG00000141510")));
		} finally {
			System.clearProperty("tempfilePath");
		}
	}

	/** A script that writes more to stderr than a pipe holds before its rows: the rows still come back. */
	@Test(timeout = 60000)
	public void runReadsTheRowsOfAScriptThatWritesMuchToStderr() throws Exception {
		new File(Servers.BUILD, "rmi-temp").mkdirs();
		System.setProperty("tempfilePath", new File(Servers.BUILD, "rmi-temp").getAbsolutePath() + "/");
		// Scripts are taken from the chatty test-data folder instead of the usual scripts folder.
		System.setProperty("perl_scripts_path", new File("src/test/data/chatty").getAbsolutePath() + "/");
		try {
			assertEquals(2, new GO4GImpl().run("homo_sapiens", 0.05, new Vector(Arrays.asList("ENSG00000141510", "ENSG00000012048",
					"ENSG00000139618", "ENSG00000149311"))).length);
		} finally {
			System.clearProperty("tempfilePath");
			System.clearProperty("perl_scripts_path");
		}
	}
}
