/*
 * Starts GarvoNo with the alignment script. It checks that two globins get a tiny E-value, and
 * that a globin with an unrelated gene gives exactly Double.MAX_VALUE, compared with zero
 * tolerance.
 */
package garvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import testsupport.Servers;

public class GarvoNoImplTest {

	/** Two globins align with a tiny E-value; a globin and an unrelated gene do not align at all. */
	@Test
	public void runGivesTheSmallestEValueOfTheAlignment() throws Exception {
		Servers.start("garvono.GarvoNoImpl", "GarvoNo", "-Dalign_script=" + new File("stubs/scripts/align2ensemblgenes.pl").getAbsolutePath());
		GarvoNo garvono = (GarvoNo) Servers.lookup("GarvoNo");
		assertTrue(garvono.run("ENSG00000206172", "ENSG00000198125") < 1e-50);
		assertEquals(Double.MAX_VALUE, garvono.run("ENSG00000206172", "ENSG00000075624"), 0);
	}
}
