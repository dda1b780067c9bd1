package taltelor.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class IndexWriterTest {

	@Test
	public void writesEveryTermOfEachIdUpToTheLargestTermId() throws Exception {
		File f = File.createTempFile("profiles", ".txt");
		f.deleteOnExit();
		// TP53 (terms 1-6, 15), LEP (terms 1, 2 and 45, the largest), an id the index lacks
		new IndexWriter().writeToFile(new Vector(Arrays.asList("7157", "3952", "0")), f);
		List lines = Files.readAllLines(f.toPath());
		assertEquals(10, lines.size());
		assertEquals("1\t1\t", ((String) lines.get(0)).substring(0, 4));
		assertEquals("1\t15\t", ((String) lines.get(6)).substring(0, 5));
		String[] last = ((String) lines.get(9)).split("\t");
		assertEquals(Arrays.asList("2", "45"), Arrays.asList(last[0], last[1]));
	}
}
