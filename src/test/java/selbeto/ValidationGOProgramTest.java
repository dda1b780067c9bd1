package selbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ValidationGO leaves out each gene of a set in turn and ranks it, with a model of the others,
 * among the genes of a random set.
 */
public class ValidationGOProgramTest {

	@BeforeClass
	public static void backEnd() throws Exception {
		SelbeToMainProgramTest.backEnd();
	}

	@Test
	public void leaveOneOutRanksEachGeneOfASetBeforeTheRandomGenes() throws Exception {
		File dir = Files.createTempDirectory("validation").toFile();
		BioEntitySet globins = SubModelTest.load("globin");
		globins.remove(3);
		globins.remove(2);
		// set index 2 of ValidationGO
		globins.serialize(new File(dir, "wnt.bin"));
		// a few random sets of unrelated genes under the 99 names the program draws from
		BioEntitySet other = SubModelTest.load("other");
		new File(dir, "randomSets").mkdir();
		for (int k = 0; k < 99; k++) {
			BioEntitySet random = new BioEntitySet();
			for (int i = 0; i < 6; i++)
				random.add(other.get((k % 3 + i) % other.size()));
			random.serialize(new File(dir, "randomSets/6_random" + k + ".bin"));
		}

		ValidationGO.main(new String[] { "6", dir.getPath() + "/", "2" });

		List lines = Files.readAllLines(new File(dir, "validation_wnt_6random.txt").toPath());
		assertEquals(1 + globins.size(), lines.size());
		for (int i = 0; i < globins.size(); i++) {
			BioEntity be = globins.get(i);
			String[] cells = ((String) lines.get(i + 1)).split("\t");
			assertEquals(be.getId("ensembl"), cells[1]);
			assertEquals("rank of " + be.getName(), "1", cells[4]);
			assertTrue(new File(dir, "model_wnt_6_random_" + be.getId("hugo") + "_" + be.getId("ensembl") + ".bin").exists());
		}
		assertEquals(globins.size() * 5, Files.readAllLines(new File(dir, "validation_wnt_6random_testGenesRankings.txt").toPath()).size());
	}
}
