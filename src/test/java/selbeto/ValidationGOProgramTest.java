/*
 * Runs the leave-one-out programs ValidationGO, ValidationGO2 and ValidationStein on temporary
 * directories laid out as they expect. Each directory gets a serialized gene set under the file
 * name the chosen set index maps to and random sets of unrelated genes. For the latter two it also
 * gets models serialized beforehand under the names the programs look for. Each test then reads
 * the programs' tab-separated result files.
 */
package selbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ValidationGO leaves out each gene of a set in turn and ranks it, with a model of the others,
 * among the genes of a random set; ValidationGO2 and ValidationStein do the same with more
 * submodels and models kept from earlier runs.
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
		// Index 3 is removed before index 2 so that the second removal still hits the original
		// third gene; three globins remain.
		globins.remove(3);
		globins.remove(2);
		// set index 2 of ValidationGO
		globins.serialize(new File(dir, "wnt.bin"));
		// a few random sets of unrelated genes under the 99 names the program draws from
		randomSets(dir, 6);

		// The arguments are the random set size, the directory with a trailing separator, and the
		// set index.
		ValidationGO.main(new String[] { "6", dir.getPath() + "/", "2" });

		List lines = Files.readAllLines(new File(dir, "validation_wnt_6random.txt").toPath());
		// A header line plus one row per left-out gene.
		assertEquals(1 + globins.size(), lines.size());
		for (int i = 0; i < globins.size(); i++) {
			BioEntity be = globins.get(i);
			String[] cells = ((String) lines.get(i + 1)).split("\t");
			assertEquals(be.getId("ensembl"), cells[1]);
			// Column 4 is the rank, and each globin must come first among the random genes.
			assertEquals("rank of " + be.getName(), "1", cells[4]);
			// The model of the other genes is kept in a file named after the set, the size and the
			// gene's hugo and Ensembl ids.
			assertTrue(new File(dir, "model_wnt_6_random_" + be.getId("hugo") + "_" + be.getId("ensembl") + ".bin").exists());
		}
		// The rankings file holds five lines per left-out gene, 15 here.
		assertEquals(globins.size() * 5, Files.readAllLines(new File(dir, "validation_wnt_6random_testGenesRankings.txt").toPath()).size());
	}

	/** The random sets randomSets/<n>_random0..98.bin of unrelated genes that the programs draw from. */
	static void randomSets(File dir, int n) throws Exception {
		BioEntitySet other = SubModelTest.load("other");
		new File(dir, "randomSets").mkdir();
		// Writes 99 sets numbered 0 to 98. Each starts at position k % 3 among the unrelated genes
		// and wraps around, so only three distinct sets recur; with n = 6 and k = 4 the set is
		// genes 1 to 6.
		for (int k = 0; k < 99; k++) {
			BioEntitySet random = new BioEntitySet();
			for (int i = 0; i < n; i++)
				random.add(other.get((k % 3 + i) % other.size()));
			random.serialize(new File(dir, "randomSets/" + n + "_random" + k + ".bin"));
		}
	}

	/** The genes of set but its i-th, the training set of a leave-one-out model. */
	static BioEntitySet allBut(BioEntitySet set, int i) {
		// A new set holding the same BioEntity objects; the original set is left unchanged.
		BioEntitySet others = new BioEntitySet();
		for (int j = 0; j < set.size(); j++)
			if (j != i)
				others.add(set.get(j));
		return others;
	}

	@Test
	public void secondColumnIsReadFromTwoColumnLines() throws Exception {
		File f = File.createTempFile("columns", ".txt");
		f.deleteOnExit();
		PrintWriter pw = new PrintWriter(f);
		// Each line has two columns separated by a space; only the second is returned, in file
		// order.
		pw.println("HBA1 ENSG00000206172");
		pw.println("HBB ENSG00000244734");
		pw.close();
		assertEquals(Arrays.asList("ENSG00000206172", "ENSG00000244734"), ValidationGO.arrayListFromMultiColumnFile(f.getPath()));
	}

	@Test
	public void validationGO2RanksWithTheNewBindModelAModelKeptWithTheOldOne() throws Exception {
		File dir = Files.createTempDirectory("validation2").toFile();
		BioEntitySet insulin = SubModelTest.load("insulin");
		// set index 2 of ValidationGO2
		insulin.serialize(new File(dir, "wnt.bin"));
		randomSets(dir, 6);
		// each gene's model of the others, kept from a run with 10 random genes and the older BIND submodel
		for (int i = 0; i < insulin.size(); i++) {
			// Each kept model is trained on every insulin gene but the i-th and holds only
			// BINDModel.
			Model m = new Model(allBut(insulin, i), "");
			m.addSubModel(new BINDModel(m));
			BioEntity be = insulin.get(i);
			// The file names carry 10 where the run below uses 6, and the run is still expected to
			// give the first gene a BIND rank of 1.
			m.serialize(new File(dir, "model_wnt_10_random_" + be.getId("hugo") + "_" + be.getId("ensembl") + ".bin"));
		}

		ValidationGO2.main(new String[] { "6", dir.getPath() + "/", "2" });

		List lines = Files.readAllLines(new File(dir, "validation_rev_wnt_6random.txt").toPath());
		String[] first = ((String) lines.get(1)).split("\t");
		assertEquals(insulin.get(0).getId("ensembl"), first[1]);
		// Run, Ensembl, Pval, Eval, Rank, AvgRank, DProb, then GO, EST, Ipr, Blast, Kegg, BIND
		assertEquals("BIND rank", "1", first[12]);
	}

	@Test
	public void validationSteinKeepsEverySubmodelOfAKeptModelWhenNoneIsToBeRemoved() throws Exception {
		File dir = Files.createTempDirectory("validationStein").toFile();
		BioEntitySet globins = SubModelTest.load("globin");
		// Removed from the highest index down, which leaves three globins.
		globins.remove(4);
		globins.remove(3);
		// set index 33 of ValidationStein
		globins.serialize(new File(dir, "20_random5.bin"));
		// The unrelated genes serve as the random set of size 6.
		SubModelTest.load("other").serialize(new File(dir, "6_random.bin"));
		String[] kept = new String[globins.size()];
		for (int i = 0; i < globins.size(); i++) {
			Model m = new Model(allBut(globins, i), "");
			m.addSubModel(new IprModel(m));
			BioEntitySet test = SubModelTest.load("other");
			test.add(globins.get(i));
			// The kept model has already scored and recorded its tested genes, as a model from an
			// earlier run would have.
			m.getSubModel("selbeto.IprModel").scoreEntities(test);
			m.setTestedEntities(test);
			kept[i] = "model_20_random5_6_random_" + globins.get(i).getId("hugo") + "_" + globins.get(i).getId("ensembl") + ".bin";
			m.serialize(new File(dir, kept[i]));
		}

		// With both trailing arguments null, no submodel is named for removal from the kept
		// models.
		ValidationStein.validate(6, dir.getPath() + "/", 33, null, null);

		List lines = Files.readAllLines(new File(dir, "validation_20_random5_6random.txt").toPath());
		assertEquals(1 + globins.size(), lines.size());
		for (int i = 0; i < kept.length; i++)
			assertTrue(kept[i], Model.deserialize(new File(dir, kept[i])).getSubModels().containsKey("selbeto.IprModel"));
	}
}
