/*
 * Starts Kegg and queries it with Entrez Gene ids, with no species argument. Six insulin genes
 * plus one unknown id give two pathways, the insulin signaling pathway first with a count of "6".
 * A missing temp folder must throw IOException rather than return an empty table.
 */
package kegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import testsupport.Servers;

public class KeggImplTest {

	/** The insulin genes by Entrez Gene id, and one the seed lacks: their pathways, not the pathway of all genes. */
	@Test
	public void runFindsTheSharedPathwaysOfAGroup() throws Exception {
		new File(Servers.BUILD, "rmi-temp").mkdirs();
		Servers.start("kegg.KeggImpl", "Kegg", "-DtempfilePath=" + new File(Servers.BUILD, "rmi-temp").getAbsolutePath() + "/",
				"-Dperl_scripts_path=" + new File("stubs/scripts").getAbsolutePath() + "/");
		Kegg kegg = (Kegg) Servers.lookup("Kegg");
		// "999999" is unknown to the seed, so the count is 6 of the 7 ids.
		Vector genes = new Vector(Arrays.asList("3630", "3643", "3667", "2645", "6517", "5468", "999999"));
		String[][] rows = kegg.run(0.05, genes);
		assertEquals(2, rows.length);
		assertEquals(Arrays.asList("hsa04910", "Insulin signaling pathway", "6", "1"), Arrays.asList(rows[0]).subList(0, 4));
		assertTrue(Double.parseDouble(rows[0][5]) < 1e-4);
		assertEquals("hsa04930", rows[1][0]);
	}

	/** A temp folder that is missing: the call fails instead of answering an empty table. */
	@Test(expected = IOException.class)
	public void runReportsAListFileItCannotWrite() throws Exception {
		System.setProperty("tempfilePath", new File(Servers.BUILD, "no-such-folder").getAbsolutePath() + "/");
		try {
			// KeggImpl is built directly so the run happens in this JVM, where the property above
			// is set.
			new KeggImpl().run(0.05, new Vector(Arrays.asList("3630")));
		} finally {
			System.clearProperty("tempfilePath");
		}
	}
}
