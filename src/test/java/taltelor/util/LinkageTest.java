/*
 * Tests Linkage. The first test captures what main prints to System.out and checks the parent of
 * every node of the merge tree; the second expects calculateLinkage to refuse the method name
 * "single".
 */
package taltelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LinkageTest {

	@Test
	public void mainPrintsTheMergesOfItsTwentyPoints() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// The stream flushes automatically, and System.out is restored in finally so that a
		// throwing main does not leave later output going into the buffer.
		System.setOut(new PrintStream(out, true));
		try {
			Linkage.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Each line is "node - parent"; trimming first drops the final newline so that no empty
		// last element appears.
		String[] lines = out.toString().trim().split("\n");
		// 20 points and 19 merged clusters: every node but the root (39) names its parent
		assertEquals(38, lines.length);
		for (int i = 0; i < lines.length; i++) {
			String[] pair = lines[i].trim().split(" - ");
			assertEquals(i + 1, Integer.parseInt(pair[0]));
			// The line at index i is node i+1, and its parent must be numbered above 20 and above
			// the node itself, so every merge makes a new, higher-numbered cluster.
			assertTrue(Integer.parseInt(pair[1]) > Math.max(i + 1, 20));
		}
		// the closest pair (points 5 and 7, distance 0.28) is the first merge
		assertEquals("5 - 21", lines[4].trim());
		assertEquals("7 - 21", lines[6].trim());
		// Cluster 38 hangs under 39, so the last merge joins it to the root.
		assertEquals("38 - 39", lines[37].trim());
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnknownMethodIsRefused() {
		Linkage.calculateLinkage(new double[][] {{0, 1, 2}, {1, 0, 3}, {2, 3, 0}}, "single");
	}
}
