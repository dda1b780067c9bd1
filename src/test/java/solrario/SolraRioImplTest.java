/*
 * Runs SolraRio on the five globin genes over RMI, then calls SolraRioImpl directly with system
 * properties that point at a missing temp folder or at a script folder that writes much to stderr;
 * those properties are cleared in finally so they do not reach other tests.
 */
package solrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import testsupport.Servers;

public class SolraRioImplTest {

	/** The globins: their EST libraries in rows of five cells, without a description. */
	@Test
	public void runFindsTheSharedLibrariesOfAGroup() throws Exception {
		new File(Servers.BUILD, "rmi-temp").mkdirs();
		// Only the temp folder and the scripts path are set; both paths end in a slash.
		Servers.start("solrario.SolraRioImpl", "SolraRio", "-DtempfilePath=" + new File(Servers.BUILD, "rmi-temp").getAbsolutePath() + "/",
				"-Dperl_scripts_path=" + new File("stubs/scripts").getAbsolutePath() + "/");
		SolraRio solrario = (SolraRio) Servers.lookup("SolraRio");
		Vector genes = new Vector(Arrays.asList("ENSG00000206172", "ENSG00000244734", "ENSG00000223609", "ENSG00000213934",
				"ENSG00000198125"));
		String[][] rows = solrario.run("homo_sapiens", 0.05, genes);
		// Two libraries come back for the group.
		assertEquals(2, rows.length);
		assertEquals(Arrays.asList("bone marrow", "5", "1"), Arrays.asList(rows[0]).subList(0, 3));
		// Cell 4 of the first row must parse as a number below 1e-4.
		assertTrue(Double.parseDouble(rows[0][4]) < 1e-4);
		assertEquals("reticulocyte", rows[1][0]);
	}

	/** A temp folder that is missing: the call fails instead of answering an empty table. */
	@Test(expected = IOException.class)
	public void runReportsAListFileItCannotWrite() throws Exception {
		// A folder that is never created, so the list file for the script cannot be written.
		System.setProperty("tempfilePath", new File(Servers.BUILD, "no-such-folder").getAbsolutePath() + "/");
		try {
			new SolraRioImpl().run("homo_sapiens", 0.05, new Vector(Arrays.asList("ENSG00000206172")));
		} finally {
			System.clearProperty("tempfilePath");
		}
	}

	/** A script that writes more to stderr than a pipe holds before its rows: the rows still come back. */
	@Test(timeout = 60000)
	public void runReadsTheRowsOfAScriptThatWritesMuchToStderr() throws Exception {
		new File(Servers.BUILD, "rmi-temp").mkdirs();
		System.setProperty("tempfilePath", new File(Servers.BUILD, "rmi-temp").getAbsolutePath() + "/");
		// Scripts come from the test data folder "chatty" instead of stubs/scripts.
		System.setProperty("perl_scripts_path", new File("src/test/data/chatty").getAbsolutePath() + "/");
		try {
			assertEquals(2, new SolraRioImpl().run("homo_sapiens", 0.05, new Vector(Arrays.asList("ENSG00000206172", "ENSG00000244734",
					"ENSG00000223609", "ENSG00000213934", "ENSG00000198125"))).length);
		} finally {
			System.clearProperty("tempfilePath");
			System.clearProperty("perl_scripts_path");
		}
	}
}
