/*
 * Starts the Ipr server and runs it on five globin ids plus one unrelated gene. Two domains come
 * back, the globin domain first, with "5" genes, "0.833" (5 of 6, rounded to three places) and a
 * small p-value in the sixth cell. A second test shows that a missing temp folder makes run throw
 * IOException.
 */
package ipr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import testsupport.Servers;

public class IprImplTest {

	/** The globins and one unrelated gene: the globin domains stand out; the domain of all genes is left out. */
	@Test
	public void runFindsTheSharedDomainsOfAGroup() throws Exception {
		new File(Servers.BUILD, "rmi-temp").mkdirs();
		Servers.start("ipr.IprImpl", "Ipr", "-DtempfilePath=" + new File(Servers.BUILD, "rmi-temp").getAbsolutePath() + "/",
				"-Dperl_scripts_path=" + new File("stubs/scripts").getAbsolutePath() + "/");
		Ipr ipr = (Ipr) Servers.lookup("Ipr");
		Vector genes = new Vector(Arrays.asList("ENSG00000206172", "ENSG00000244734", "ENSG00000223609", "ENSG00000213934",
				"ENSG00000198125", "ENSG00000075624"));
		String[][] rows = ipr.run("homo_sapiens", 0.01, genes);
		assertEquals(2, rows.length);
		assertEquals(Arrays.asList("IPR000971", "Globin", "5", "0.833"), Arrays.asList(rows[0]).subList(0, 4));
		assertTrue(Double.parseDouble(rows[0][5]) < 1e-3);
		assertEquals("IPR009050", rows[1][0]);
	}

	/** A temp folder that is missing: the call fails instead of answering an empty table. */
	@Test(expected = IOException.class)
	public void runReportsAListFileItCannotWrite() throws Exception {
		// The finally clause clears the property so later tests use the default temp folder.
		System.setProperty("tempfilePath", new File(Servers.BUILD, "no-such-folder").getAbsolutePath() + "/");
		try {
			new IprImpl().run("homo_sapiens", 0.01, new Vector(Arrays.asList("ENSG00000206172")));
		} finally {
			System.clearProperty("tempfilePath");
		}
	}
}
