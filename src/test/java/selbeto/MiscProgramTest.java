/*
 * Runs Misc.randomSet against the program tests' back end and checks that the written set file
 * holds the asked number of Ensembl genes.
 */
package selbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Misc.randomSet draws genes of Ensembl Mart 22.1 (stubs/db/50_cli.sql) into a set file.
 */
public class MiscProgramTest {

	@BeforeClass
	public static void backEnd() throws Exception {
		SelbeToMainProgramTest.backEnd();
		// Points Misc's Ensembl lookups at the local host.
		System.setProperty("ensembl.host", "127.0.0.1");
	}

	@Test
	public void randomSetWritesASetOfTheAskedSizeIntoTheDirectory() throws Exception {
		File dir = Files.createTempDirectory("sets").toFile();
		// the directory is named without a trailing separator, as Misc.main names it
		Misc.randomSet(7, dir.getPath(), "7_random");
		BioEntitySet set = BioEntitySet.deserialize(new File(dir, "7_random.bin"));
		assertEquals(7, set.size());
		for (int i = 0; i < set.size(); i++)
			assertTrue(set.get(i).getId("ensembl").startsWith("ENSG"));
	}
}
