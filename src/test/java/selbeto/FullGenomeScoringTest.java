/*
 * Runs FullGenomeScoring.score end to end against SubModelTest's back end. A genome file of seed
 * genes plus one unknown gene is scored with a two-submodel model trained on DNA repair genes. The
 * test reads back the written table and the returned top set.
 */
package selbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class FullGenomeScoringTest {

	@BeforeClass
	public static void backEnd() throws Exception {
		SubModelTest.backEnd();
	}

	/** The genome of the seed (and a gene it lacks) scored with a model of DNA repair genes. */
	@Test
	public void scoreWritesTheRankedGenomeAndReturnsTheTopN() throws Exception {
		Model m = SubModelTest.training("dnarepair");
		m.addSubModel(SubModelTest.expression2(m));
		m.addSubModel(new MotifModel(m));
		String dna = (String) SubModelTest.GROUPS.get("dnarepair");
		String[] ids = (dna + " " + SubModelTest.GROUPS.get("insulin") + " " + SubModelTest.GROUPS.get("globin")).split(" ");
		File genome = File.createTempFile("genome", ".bin");
		File out = File.createTempFile("genome", ".txt");
		genome.deleteOnExit();
		out.deleteOnExit();
		BioEntitySet all = SubModelTest.load("other", ids);
		// The unknown gene has an empty name and no data, so its row is expected last with NaN
		// scores.
		all.add(new BioEntity("homo_sapiens", "", "ensembl", SubModelTest.UNKNOWN, null));
		all.serialize(genome);

		BioEntitySet top = FullGenomeScoring.score(m, genome.getPath(), out.getPath(), 8);

		assertEquals(8, top.size());
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("Name\tEnsembl\tselbeto.ExpressionModel2_Su_et_al\tselbeto.MotifModel\tAvgRank\tQ-value\tP-value",
				lines.get(0));
		// One header line plus 32 genes: 12 unrelated, 8 DNA repair, 6 insulin, 5 globin and the
		// unknown gene.
		assertEquals(33, lines.size());
		double prev = 0;
		for (int i = 1; i < lines.size(); i++) {
			String[] cells = lines.get(i).split("\t");
			if (i <= 8) {
				assertEquals(top.get(i - 1).getId("ensembl"), cells[1]);
				assertTrue(cells[0] + " is not a DNA repair gene", dna.contains(cells[1]));
			}
			double p = Double.parseDouble(cells[6]);
			assertTrue(lines.get(i), p >= prev || Double.isNaN(p));
			// Once a NaN p-value is read, prev is NaN and every later number fails the check, so
			// unscored rows must come last.
			prev = p;
		}
		assertTrue(lines.get(32).startsWith("\t" + SubModelTest.UNKNOWN + "\tNaN\tNaN\tNaN"));
	}
}
