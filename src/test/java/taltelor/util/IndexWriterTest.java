/*
 * Tests IndexWriter in two ways. The first test writes the term lines of three ids to a temp file
 * and checks the line count, the order and the first two fields. The second runs IndexWriter's
 * main in a child JVM and expects it to end with exit status 1 within a minute.
 */
package taltelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import testsupport.Servers;

public class IndexWriterTest {

	@Test
	public void writesEveryTermOfEachIdUpToTheLargestTermId() throws Exception {
		File f = File.createTempFile("profiles", ".txt");
		f.deleteOnExit();
		// TP53 (terms 1-6, 15), LEP (terms 1, 2 and 45, the largest), an id the index lacks
		new IndexWriter().writeToFile(new Vector(Arrays.asList("7157", "3952", "0")), f);
		List lines = Files.readAllLines(f.toPath());
		// The first id has 7 terms and the second has 3, which gives 10 lines; the id 0 adds none.
		assertEquals(10, lines.size());
		// The trailing tab makes the check exact: a line starting "1\t15" cannot pass as term 1.
		assertEquals("1\t1\t", ((String) lines.get(0)).substring(0, 4));
		// Index 6 is the seventh line, the first id's last term 15, so an id's terms come out in
		// ascending order and the first id's block ends there.
		assertEquals("1\t15\t", ((String) lines.get(6)).substring(0, 5));
		// The last line carries 2 in the first field and the largest term, 45.
		String[] last = ((String) lines.get(9)).split("\t");
		assertEquals(Arrays.asList("2", "45"), Arrays.asList(last[0], last[1]));
	}

	/** Without its input file (the machine has no /home/analyst) the program fails and ends. */
	@Test
	public void mainEndsAfterAFailure() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", Servers.classPath(), "-Densembl.host=127.0.0.1", "taltelor.util.IndexWriter");
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(Servers.BUILD, "IndexWriter.log"));
		Process p = pb.start();
		try {
			// waitFor returns false if the child is still running after 60 s, so a main that hangs
			// fails the test instead of blocking it.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(1, p.exitValue());
		} finally {
			// Kills a child that outlived the wait; on a process that has already ended it has no
			// effect.
			p.destroy();
		}
	}
}
