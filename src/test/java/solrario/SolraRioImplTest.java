package solrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import testsupport.Servers;

public class SolraRioImplTest {

	/** The globins: their EST libraries in rows of five cells, without a description. */
	@Test
	public void runFindsTheSharedLibrariesOfAGroup() throws Exception {
		new File(Servers.BUILD, "rmi-temp").mkdirs();
		Servers.start("solrario.SolraRioImpl", "SolraRio", "-DtempfilePath=" + new File(Servers.BUILD, "rmi-temp").getAbsolutePath() + "/",
				"-Dperl_scripts_path=" + new File("stubs/scripts").getAbsolutePath() + "/");
		SolraRio solrario = (SolraRio) Servers.lookup("SolraRio");
		Vector genes = new Vector(Arrays.asList("ENSG00000206172", "ENSG00000244734", "ENSG00000223609", "ENSG00000213934",
				"ENSG00000198125"));
		String[][] rows = solrario.run("homo_sapiens", 0.05, genes);
		assertEquals(2, rows.length);
		assertEquals(Arrays.asList("bone marrow", "5", "1"), Arrays.asList(rows[0]).subList(0, 3));
		assertTrue(Double.parseDouble(rows[0][4]) < 1e-4);
		assertEquals("reticulocyte", rows[1][0]);
	}
}
