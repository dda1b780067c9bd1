/*
 * Checks the scoring core with fake submodels whose scores come from a shared static map keyed
 * "submodel name/gene name". Each test fills the map through genes(), attaches submodels to a
 * Model, scores a set through score() and reads ranks, Q and p-values back from BioEntity and
 * BioEntitySet. The map is static and never cleared, so tests that reuse a gene name under the
 * same submodel read each other's scores. Ranks enter the statistics as fractions of the genes
 * each submodel scored. A gene's p-value stays cached until the set's resetPvals runs.
 */
package selbeto;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

import selbeto.util.Tests;

/**
 * Ranks of GeneralSubModel.scoreEntities and the order statistic of BioEntity.
 */
public class CoreScoringTest {

	/** Scores per "submodel name/gene name". */
	static Map scores = new HashMap();

	/** Scores from the map; marks every training gene as used to build. */
	static class Fixed extends GeneralSubModel {
		Fixed(Model m) throws Exception {
			super(m);
		}

		/**
		 * Marks each training gene with this submodel's unique name, the name countUsedToBuild is
		 * later queried with.
		 */
		protected void init() {
			for (int i = 0; i < getParentModel().getEntities().size(); i++)
				getParentModel().getEntities().get(i).setUsedToBuild(getUniqueName());
		}

		/**
		 * A gene with no entry in the map scores NaN, which the ranking leaves unranked at -1, as
		 * C does for g4.
		 */
		public double scoreEntity(BioEntity be) {
			Double s = (Double) scores.get(getUniqueName() + "/" + be.getName());
			return s == null ? Double.NaN : s.doubleValue();
		}
	}

	/**
	 * A, B and C differ only in class, which gives each its own unique name and so its own column
	 * of scores in the map.
	 */
	static class A extends Fixed {
		A(Model m) throws Exception { super(m); }
	}

	static class B extends Fixed {
		B(Model m) throws Exception { super(m); }
	}

	static class C extends Fixed {
		C(Model m) throws Exception { super(m); }
	}

	/** Named like KeggModel, whose score 1.0 means "no information". */
	static class Kegg extends Fixed {
		/**
		 * Renaming after construction is enough here, because scoreEntity reads getUniqueName on
		 * every call and so looks scores up under "selbeto.KeggModel".
		 */
		Kegg(Model m) throws Exception {
			super(m);
			setUniqueName("selbeto.KeggModel");
		}
	}

	/**
	 * Builds a set of genes with the given names and Ensembl ids ENSG0, ENSG1, and so on by
	 * position. When s is given, it also stores s[i] under sm/names[i]; called with null it only
	 * makes more entities with those names, which pick up the scores already stored for them.
	 */
	private static BioEntitySet genes(String[] names, String sm, double[] s) {
		BioEntitySet set = new BioEntitySet();
		for (int i = 0; i < names.length; i++) {
			set.add(new BioEntity("homo_sapiens", names[i], "ensembl", "ENSG" + i, null));
			if (s != null)
				scores.put(sm + "/" + names[i], new Double(s[i]));
		}
		return set;
	}

	/** Scores and ranks the set with each submodel, as ScoreEntitiesTask does. */
	private static void score(Model m, BioEntitySet set) {
		// Iterates the submodels in the order the model's map yields them; each call ranks the set
		// on its own.
		for (java.util.Iterator it = m.getSubModels().values().iterator(); it.hasNext();)
			((SubModel) it.next()).scoreEntities(set);
	}

	@Test
	public void orderStatisticOfGenesRankedBySeveralSubmodels() throws Exception {
		String[] names = { "g1", "g2", "g3", "g4" };
		BioEntitySet test = genes(names, A.class.getName(), new double[] { 0.01, 0.2, 0.3, 0.4 });
		genes(names, B.class.getName(), new double[] { 0.05, 0.01, 0.3, 0.4 });
		genes(names, C.class.getName(), new double[] { 0.1, 0.2, 0.01, Double.NaN });
		// The training set reuses the four names, so each submodel's init marks all four genes.
		Model m = new Model(genes(names, null, null), "training");
		m.addSubModel(new A(m));
		m.addSubModel(new B(m));
		m.addSubModel(new C(m));
		score(m, test);

		// g1 is ranked 1, 2, 2 of 4, 4, 3 scored genes; g4 only by A and B, 4 of 4 each
		BioEntity g1 = test.getByName("g1");
		double q = Tests.calculateQint(new double[] { 0.25, 0.5, 2 / 3.0 });
		assertEquals(q, g1.getQint(test), 1e-12);
		// The 3 passed to calculatePval is the number of submodels that ranked g1; g4 below gets 2
		// because C left it unranked.
		assertEquals(Tests.calculatePval(q, 3), g1.getPval(test), 1e-12);
		// corrected for 4 genes, at most 1
		assertEquals(Math.min(1, 4 * g1.getPval(test)), g1.getPvalBonfer(test), 1e-12);
		BioEntity g4 = test.getByName("g4");
		// A and B both put g4 last, a fraction of 1 each, and C's NaN leaves it at -1, so
		// getAvgRank averages only the two real ranks of 4.
		assertEquals(Tests.calculatePval(Tests.calculateQint(new double[] { 1, 1 }), 2), g4.getPval(test), 1e-12);
		assertEquals(-1, g4.getRanking(C.class.getName()));
		assertEquals(4, g4.getAvgRank(), 0);

		// Ascending p: g1 with the smallest fractions comes first, and g4 with fractions of 1
		// comes last.
		test.sortPval();
		assertSame(g1, test.get(0));
		assertSame(g4, test.get(3));

		// the p-value is kept until resetPval
		double p = g1.getPval(test);
		// Moving g1 to last place under A would raise its p-value, but the cached value is
		// returned until the reset below.
		g1.setRanking(A.class.getName(), 4);
		assertEquals(p, g1.getPval(test), 0);
		// After the reset the p-value is computed again from the new rank of 4 of 4, so it grows.
		test.resetPvals();
		assertTrue(g1.getPval(test) > p);

		// init() already knew the submodel's name
		assertEquals(4, m.getEntities().countUsedToBuild(A.class.getName()));
		assertEquals(0, m.getEntities().countUsedToBuild(null));

		// the score map lists the submodels in the same order for every gene
		assertEquals(new Vector(g1.getScoreMap().keySet()), new Vector(test.getByName("g3").getScoreMap().keySet()));
	}

	/** The Score button on a grown test set: scores, ranks and p-values reset, then scored again. */
	@Test
	public void rescoringAGrownSetGivesTheValuesOfAFreshSet() throws Exception {
		String[] names = { "r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8" };
		BioEntitySet fresh = genes(names, A.class.getName(), new double[] { 0.01, 0.5, 0.6, 0.2, 0.3, 0.7, 0.8, 0.9 });
		genes(names, B.class.getName(), new double[] { 0.02, 0.4, 0.9, 0.3, 0.1, 0.6, 0.5, 0.8 });
		Model m = new Model(new BioEntitySet(), "");
		m.addSubModel(new A(m));
		m.addSubModel(new B(m));
		score(m, fresh);
		// grown first holds only three of the genes, so its first scoring ranks and counts three
		// scored genes.
		BioEntitySet grown = genes(new String[] { "r1", "r2", "r3" }, null, null);
		score(m, grown);
		// the results table reads Q and p of the first scoring, which counts the scored genes
		grown.getByName("r1").getPval(grown);
		grown.addAll(genes(new String[] { "r4", "r5", "r6", "r7", "r8" }, null, null).getBioEnts());
		// The three resets run before scoring again, and the test expects nothing from the
		// three-gene scoring to remain afterwards.
		grown.resetScores();
		grown.resetRankings();
		grown.resetPvals();
		score(m, grown);
		for (int i = 0; i < names.length; i++) {
			BioEntity f = fresh.getByName(names[i]), g = grown.getByName(names[i]);
			assertEquals(f.getQint(fresh), g.getQint(grown), 0);
			assertEquals(f.getPval(fresh), g.getPval(grown), 0);
		}
	}

	@Test
	public void tiesNaNAndNoInformationScoresKeepTheirRanks() throws Exception {
		String[] names = { "a", "b", "c", "d", "e", "f", "g" };
		// Under KeggModel's name, a and f score 1.0, g scores +infinity, c scores NaN, and b and e
		// tie at 0.5.
		BioEntitySet test = genes(names, "selbeto.KeggModel",
				new double[] { 1.0, 0.5, Double.NaN, 0.01, 0.5, 1.0, Double.POSITIVE_INFINITY });
		Model m = new Model(new BioEntitySet(), "");
		new Kegg(m).scoreEntities(test);
		String sm = "selbeto.KeggModel";
		// Lower scores rank first, and the tied b and e share rank 2.
		assertEquals(1, test.getByName("d").getRanking(sm));
		assertEquals(2, test.getByName("b").getRanking(sm));
		assertEquals(2, test.getByName("e").getRanking(sm));
		assertEquals(-1, test.getByName("c").getRanking(sm));
		// 7 genes, 1 NaN, 3 without information: these share rank 7 - 1 - 3/2
		assertEquals(5, test.getByName("a").getRanking(sm));
		assertEquals(5, test.getByName("f").getRanking(sm));
		assertEquals(5, test.getByName("g").getRanking(sm));
		// Only c's NaN is left out of the count; a, f and g are counted although they carry no
		// information.
		assertEquals(6, test.getNrScored(sm));
	}

	@Test
	public void anEmptySetSortsByPvalue() {
		BioEntitySet empty = new BioEntitySet();
		empty.sortPval();
		assertEquals(0, empty.getNrSmScored());
	}

	@Test
	public void fisherCombinationHasTwoDegreesOfFreedomPerSubmodel() throws Exception {
		String[] names = { "x" };
		BioEntitySet set = genes(names, A.class.getName(), new double[] { 0.05 });
		genes(names, B.class.getName(), new double[] { 0.05 });
		Model m = new Model(new BioEntitySet(), "");
		m.addSubModel(new A(m));
		m.addSubModel(new B(m));
		// two p-values p1, p2: P(chi2(4) >= -2 ln(p1 p2)) = p1 p2 (1 - ln(p1 p2))
		double pp = 0.05 * 0.05;
		// With pp = 0.0025, ln pp is about -5.99, so the combined score is about 0.0025 × 6.99 ≈
		// 0.0175.
		assertEquals(pp * (1 - Math.log(pp)), m.scoreEntity(set.get(0)), 1e-9);
		// a submodel score of 0 makes the Fisher sum infinite: the combined score is 0
		BioEntitySet zero = genes(new String[] { "z" }, A.class.getName(), new double[] { 0 });
		genes(new String[] { "z" }, B.class.getName(), new double[] { 0.05 });
		assertEquals(0, m.scoreEntity(zero.get(0)), 0);
	}
}
