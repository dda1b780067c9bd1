/*
 * Starts the Blast server with the scripts folder and builds a database from three gene ids and
 * one unknown id. It checks the best hit and E-value for one globin, and that a gene with no
 * homolog gives an empty answer. Afterwards it deletes the files named after the database.
 */
package blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import testsupport.Servers;

public class BlastImplTest {

	private static final String CORE = "jdbc:mysql://127.0.0.1:3306/homo_sapiens_core";

	/** A database of two globins and TP53: HBD's best hit is a globin; ACTB has none. */
	@Test
	public void createBlastDbThenBlastOnDbFindsAHomolog() throws Exception {
		Servers.start("blast.BlastImpl", "Blast", "-Dperl_scripts_path=" + new File("stubs/scripts").getAbsolutePath() + "/");
		Blast blast = (Blast) Servers.lookup("Blast");
		String db = blast.createBlastDb(CORE, "ENSG00000206172|ENSG00000244734|ENSG00000141510|ENSG00000000000");
		try {
			// An answer has the form "query hit evalue", separated by spaces.
			String[] hit = blast.blastOnDb(CORE, "ENSG00000223609", db).split(" ");
			assertEquals("ENSG00000223609", hit[0]);
			assertTrue(hit[1].equals("ENSG00000206172") || hit[1].equals("ENSG00000244734"));
			assertTrue(Double.parseDouble(hit[2]) < 1e-50);
			assertEquals("", blast.blastOnDb(CORE, "ENSG00000075624", db));
		} finally {
			// Every file the database consists of starts with the database name followed by a dot.
			for (File f : new File(db).getParentFile().listFiles()) {
				if (f.getName().startsWith(new File(db).getName() + ".")) {
					f.delete();
				}
			}
		}
	}
}
