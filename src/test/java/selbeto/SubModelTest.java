/*
 * Builds each submodel on a real back end started in-process. backEnd launches the RMI servers and
 * a SOAP gateway once per JVM, and load turns a group of GROUPS into a BioEntitySet through the
 * program's list-file reader. training drops the group's first gene, and test puts that gene last
 * after the unrelated genes and UNKNOWN. ranksHeldOutFirst ties these together for each submodel,
 * and other test classes reuse backEnd, GROUPS, load and training.
 */
package selbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import gateway.GatewayServer;
import selbeto.util.GlobalProperties;
import selbeto.util.Tools;
import selbeto.util.VectorRepresentation;
import testsupport.Servers;

/**
 * Each submodel is built on a group of related seed genes less one, through the SOAP gateway and
 * the RMI back end, and must rank the gene held out before every unrelated gene of the seed.
 */
public class SubModelTest {

	/**
	 * Builds a submodel on a given model, so a lambda can defer construction until the training
	 * model exists.
	 */
	interface Make {
		SubModel make(Model m) throws Exception;
	}

	/**
	 * An Ensembl id that no server has data for; the gene carrying it is expected to score NaN and
	 * stay unranked.
	 */
	static final String UNKNOWN = "ENSG00000999999";

	/**
	 * Set at the end of backEnd, so every later call, from this class or another test class,
	 * returns at once.
	 */
	static boolean started;

	/**
	 * Starts each RMI server through its main with the settings of stubs/backend.sh, the gateway
	 * on a free port, and makes the gateway the only SOAP server of the settings.
	 */
	@BeforeClass
	public static void backEnd() throws Exception {
		if (started)
			return;
		// The script and matrix paths are built from the working directory, so the tests must run
		// from the project root.
		String root = new File("").getAbsolutePath();
		File tmp = new File(Servers.BUILD, "submodels-tmp");
		tmp.mkdirs();
		String[] settings = { "-DtempfilePath=" + tmp.getAbsolutePath() + "/", "-Dperl_scripts_path=" + root + "/stubs/scripts/",
				"-Dalign_script=" + root + "/stubs/scripts/align2ensemblgenes.pl",
				"-Dmodulesearch_classpath=" + new File(Servers.BUILD, "classes").getAbsolutePath(),
				"-Dmodulesearch_matrix=" + root + "/stubs/modulesearch/matrices.mc", "-Densembl.host=127.0.0.1" };
		// Pairs of a server class and the name it is bound under in the registry, which is why the
		// loop steps by 2.
		String[] servers = { "go4g.GO4GImpl", "GO4G", "ipr.IprImpl", "Ipr", "kegg.KeggImpl", "Kegg", "solrario.SolraRioImpl",
				"SolraRio", "blast.BlastImpl", "Blast", "garvono.GarvoNoImpl", "GarvoNo", "crm.CrmImpl", "Crm", "taltelor.rmi.TalteLorImpl", "TalteLorService" };
		for (int i = 0; i < servers.length; i += 2) {
			// a server another test started with other settings would answer in its place
			try {
				// NotBoundException only means nothing was bound under the name yet, so it is
				// ignored.
				Naming.unbind("//" + Servers.registry() + "/" + servers[i + 1]);
			} catch (NotBoundException e) {
			}
			Servers.start(servers[i], servers[i + 1], settings);
		}
		// Set before GatewayServer.main, so the gateway starts with this registry address.
		System.setProperty("gateway.registry", Servers.registry());
		int port = Servers.freePort();
		GatewayServer.main(new String[] { String.valueOf(port) });
		GlobalProperties.getSOAPServers();
		// Both server lists are emptied through reflection after getSOAPServers has been called
		// once, so the gateway on the free port becomes the only SOAP server.
		Field base = GlobalProperties.class.getDeclaredField("soapServers");
		base.setAccessible(true);
		base.set(null, new Vector());
		Field user = GlobalProperties.class.getDeclaredField("userSoapServers");
		user.setAccessible(true);
		user.set(null, new Vector());
		GlobalProperties.addSOAPServer("http://127.0.0.1:" + port + "/axis/services/SelbetoGateway");
		started = true;
	}

	/** The Ensembl ids of the seed's groups of related genes, and of its unrelated genes. */
	static final Map GROUPS = new HashMap();
	static {
		// Ids are separated by spaces; the first id of each group is the gene that training and
		// test hold out.
		GROUPS.put("dnarepair", "ENSG00000141510 ENSG00000012048 ENSG00000139618 ENSG00000149311 ENSG00000183765 "
				+ "ENSG00000051180 ENSG00000135679 ENSG00000124762");
		GROUPS.put("insulin", "ENSG00000254647 ENSG00000171105 ENSG00000169047 ENSG00000106633 ENSG00000181856 "
				+ "ENSG00000132170");
		GROUPS.put("globin", "ENSG00000206172 ENSG00000244734 ENSG00000223609 ENSG00000213934 ENSG00000198125");
		GROUPS.put("other", "ENSG00000075624 ENSG00000111640 ENSG00000163631 ENSG00000155657 ENSG00000001626 "
				+ "ENSG00000130203 ENSG00000146648 ENSG00000136997 ENSG00000112715 ENSG00000232810 ENSG00000136244 "
				+ "ENSG00000174697");
	}

	/** The genes of a group, loaded from a list file as the program loads them. */
	static BioEntitySet load(String group, String... extra) throws Exception {
		File list = File.createTempFile(group, ".txt");
		list.deleteOnExit();
		PrintWriter pw = new PrintWriter(list);
		// Spaces become line breaks so each id sits on its own line, and the extra ids follow one
		// per line.
		pw.println(((String) GROUPS.get(group)).replace(' ', '\n'));
		for (String id : extra)
			pw.println(id);
		pw.close();
		// Species and id type are fixed to homo_sapiens and ensembl for every group.
		return Tools.createBeSetFromListFile(list.getPath(), "homo_sapiens", "ensembl");
	}

	/** A model on the group less its first gene. */
	static Model training(String group) throws Exception {
		BioEntitySet genes = load(group);
		// Drops the first gene, the one ranksHeldOutFirst expects at the top.
		genes.remove(0);
		return new Model(genes, "");
	}

	/** The unrelated genes, a gene the seed lacks (no data anywhere) and the group's first gene. */
	static BioEntitySet test(String group) throws Exception {
		BioEntitySet set = load("other");
		set.add(new BioEntity("homo_sapiens", "", "ensembl", UNKNOWN, null));
		// The held-out gene is added last; blastModelScoresNothingWithoutAnAnswer and
		// modelCombinesItsSubModels rely on this when they read test.get(test.size() - 1).
		set.add(load(group).get(0));
		return set;
	}

	static void ranksHeldOutFirst(String group, Make make) throws Exception {
		SubModel sm = make.make(training(group));
		BioEntitySet test = test(group);
		sm.scoreEntities(test);
		String name = sm.getUniqueName();
		String heldId = ((String) GROUPS.get(group)).split(" ")[0];
		int held = test.getById(heldId, "ensembl").getRanking(name);
		// -1 marks an unranked gene, so a rank above 0 shows that the held-out gene was scored.
		assertTrue(name + " left the held-out gene unranked", held > 0);
		for (Iterator it = test.iterator(); it.hasNext();) {
			BioEntity be = (BioEntity) it.next();
			// Unranked genes are skipped, and every ranked one must rank strictly after the
			// held-out gene, so a tie fails too.
			if (!be.getId("ensembl").equals(heldId) && be.getRanking(name) != -1)
				assertTrue(name + ": " + be.getName() + " ranks " + be.getRanking(name) + ", the held-out gene " + held,
						held < be.getRanking(name));
		}
	}

	/**
	 * The seven settings of the expression database at index i, in the order the expression
	 * submodel constructors take them.
	 */
	static String[] exp(int i) throws Exception {
		return new String[] { (String) GlobalProperties.getExpDbNames().get(i), (String) GlobalProperties.getExpDbDrivers().get(i),
				(String) GlobalProperties.getExpDbUrls().get(i), (String) GlobalProperties.getExpDbUsers().get(i),
				(String) GlobalProperties.getExpDbPasswords().get(i), (String) GlobalProperties.getExpDbIdTypes().get(i),
				(String) GlobalProperties.getExpDbSelects().get(i) };
	}

	static ExpressionModel2 expression2(Model m) throws Exception {
		String[] e = exp(0);
		return new ExpressionModel2(m, e[0], e[1], e[2], e[3], e[4], e[5], e[6]);
	}

	@Test
	public void goModel() throws Exception {
		ranksHeldOutFirst("insulin", m -> new GOModel(m));
	}

	@Test
	public void solraRioModel() throws Exception {
		ranksHeldOutFirst("insulin", m -> new SolraRioModel(m));
	}

	@Test
	public void iprModel() throws Exception {
		ranksHeldOutFirst("globin", m -> new IprModel(m));
	}

	@Test
	public void keggModel() throws Exception {
		ranksHeldOutFirst("dnarepair", m -> new KeggModel(m));
	}

	@Test
	public void expressionModel() throws Exception {
		// Uses index 8 of the expression database settings, where expression2 uses index 0.
		String[] e = exp(8);
		ranksHeldOutFirst("dnarepair", m -> new ExpressionModel(m, e[0], e[1], e[2], e[3], e[4], e[5], e[6]));
	}

	@Test
	public void expressionModel2() throws Exception {
		ranksHeldOutFirst("insulin", m -> expression2(m));
	}

	@Test
	public void dummyModel() throws Exception {
		ranksHeldOutFirst("globin", m -> new DummyModel(m, "prospectr"));
	}

	@Test
	public void motifModel() throws Exception {
		ranksHeldOutFirst("dnarepair", m -> new MotifModel(m));
	}

	@Test
	public void proxMotifModel() throws Exception {
		ranksHeldOutFirst("globin", m -> new ProxMotifModel(m));
	}

	@Test
	public void motif28Model() throws Exception {
		ranksHeldOutFirst("insulin", m -> new Motif28Model(m));
	}

	@Test
	public void phyloModel() throws Exception {
		ranksHeldOutFirst("globin", m -> new PhyloModel(m));
	}

	@Test
	public void bindModel() throws Exception {
		ranksHeldOutFirst("dnarepair", m -> new BINDModel(m));
	}

	@Test
	public void bindModel2() throws Exception {
		ranksHeldOutFirst("insulin", m -> new BINDModel2(m));
	}

	@Test
	public void dipModel() throws Exception {
		ranksHeldOutFirst("globin", m -> new DIPModel(m));
	}

	@Test
	public void blastModel() throws Exception {
		ranksHeldOutFirst("globin", m -> new BlastModel(m));
	}

	/** When the back end stops answering after the build, the genes are left unscored. */
	@Test
	public void blastModelScoresNothingWithoutAnAnswer() throws Exception {
		// The submodel is built while the working gateway is still the SOAP server; only the
		// scoring runs against the dead one.
		SubModel sm = new BlastModel(training("globin"));
		BioEntitySet test = test("globin");
		String gateway = (String) GlobalProperties.getSOAPServers().get(0);
		// A free port where no gateway was started, so calls to it get no answer.
		String dead = "http://127.0.0.1:" + Servers.freePort() + "/axis/services/SelbetoGateway";
		GlobalProperties.removeSOAPServer(gateway);
		GlobalProperties.addSOAPServer(dead);
		try {
			sm.scoreEntities(test);
		} finally {
			// The working gateway is restored in finally, because every other test in the JVM
			// shares these settings.
			GlobalProperties.removeSOAPServer(dead);
			GlobalProperties.addSOAPServer(gateway);
		}
		// The last gene of test is the held-out one, which would be ranked if the back end had
		// answered.
		assertEquals(-1, test.get(test.size() - 1).getRanking(sm.getUniqueName()));
	}

	@Test
	public void garvoNoModel() throws Exception {
		ranksHeldOutFirst("globin", m -> new GarvoNoModel(m));
	}

	@Test
	public void textModel() throws Exception {
		ranksHeldOutFirst("dnarepair", m -> new TextModel(m));
	}

	@Test
	public void cisRegModuleModel() throws Exception {
		ranksHeldOutFirst("dnarepair", m -> new CisRegModuleModel(m));
	}

	@Test
	public void cisRegModule28Model() throws Exception {
		ranksHeldOutFirst("dnarepair", m -> new CisRegModule28Model(m));
	}

	/** Model.scoreEntity combines the scores of its submodels by Fisher's method. */
	@Test
	public void modelCombinesItsSubModels() throws Exception {
		Model m = training("insulin");
		m.addSubModel(expression2(m));
		m.addSubModel(new MotifModel(m));
		BioEntitySet test = test("insulin");
		// The lowest combined score among the unrelated genes, which the held-out gene must beat.
		double best = Double.MAX_VALUE;
		for (Iterator it = test.iterator(); it.hasNext();) {
			BioEntity be = (BioEntity) it.next();
			// UNKNOWN is skipped because its submodel scores are NaN, which would make the Fisher
			// sum NaN too.
			if (be.getId("ensembl").equals(UNKNOWN))
				continue;
			double sum = 0;
			for (Iterator s = m.getSubModels().values().iterator(); s.hasNext();)
				sum -= 2 * Math.log(((SubModel) s.next()).scoreEntity(be));
			// Two submodels give four degrees of freedom; p is the chance of a chi-square value of
			// at least this sum.
			double p = 1 - new org.apache.commons.math3.distribution.ChiSquaredDistribution(4).cumulativeProbability(sum);
			assertEquals(p, m.scoreEntity(be), 1e-9);
			// The held-out gene, last in test, is left out of best.
			if (be != test.get(test.size() - 1))
				best = Math.min(best, p);
		}
		assertTrue(m.scoreEntity(test.get(test.size() - 1)) < best);
	}

	/** A gene with no data scores NaN and is not ranked. */
	@Test
	public void geneWithoutDataScoresNaNAndRanksMinusOne() throws Exception {
		Model m = training("dnarepair");
		SubModel[] sms = { expression2(m), new DummyModel(m, "ouzounis"), new Motif28Model(m), new DIPModel(m), new GOModel(m) };
		BioEntitySet test = test("dnarepair");
		BioEntity unknown = test.getById(UNKNOWN, "ensembl");
		for (int i = 0; i < sms.length; i++) {
			sms[i].scoreEntities(test);
			assertTrue(sms[i].getUniqueName(), Double.isNaN(unknown.getScore(sms[i].getUniqueName())));
			assertEquals(sms[i].getUniqueName(), -1, unknown.getRanking(sms[i].getUniqueName()));
		}
		// ouzounis does not rank TTN
		assertEquals(-1, test.getByName("TTN").getRanking("selbeto.DummyModel_ouzounis"));
	}

	/** Custom ranks from a file: an id alone ranks by its line, an id and a number take it. */
	@Test
	public void dummyModelReadsCustomRanksFromAFile() throws Exception {
		File file = File.createTempFile("ranks", ".txt");
		file.deleteOnExit();
		PrintWriter pw = new PrintWriter(file);
		// The lines are an Ensembl id alone, an empty line, an id with the score 0.5, and a gene
		// name alone.
		pw.println("ENSG00000223609\n\nP69905\t0.5\nHBG1");
		pw.close();
		// Registers the file as a user dummy database named custom, with every other setting null.
		GlobalProperties.addDummyDatabase("custom", null, null, null, null, null, null, file.getPath());
		try {
			SubModel sm = new DummyModel(training("globin"), "custom");
			BioEntitySet test = test("globin");
			sm.scoreEntities(test);
			// HBA1 takes the 0.5 of its line and ranks first with the lowest score.
			assertEquals(0.5, test.getByName("HBA1").getScore("selbeto.DummyModel_custom"), 0);
			assertEquals(1, test.getByName("HBA1").getRanking("selbeto.DummyModel_custom"));
			// ACTB is on no line of the file, so it stays unranked.
			assertEquals(-1, test.getByName("ACTB").getRanking("selbeto.DummyModel_custom"));
			// HBG1 is scored from a fresh load of the group, because the test set holds only the
			// group's first gene.
			assertEquals(3.0, sm.scoreEntity(load("globin").getByName("HBG1")), 0);
		} finally {
			// The custom database is removed by its index among the user dummy databases, so later
			// tests do not see it.
			GlobalProperties.removeDummyDatabase(GlobalProperties.getUserDummyDbNames().indexOf("custom"));
		}
	}

	@Test
	public void profilesOfTheSameValuesShareAHashCode() {
		// 0.0 == -0.0 holds in Java, while Double.equals and Double.hashCode tell the two apart;
		// these profiles differ only in that sign.
		VectorRepresentation a = new VectorRepresentation(new double[] { 0.5, 0.0, 2 });
		VectorRepresentation b = new VectorRepresentation(new double[] { 0.5, -0.0, 2 });
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
	}

	@Test
	public void profilesOfDifferentLengthsAreUnequal() {
		VectorRepresentation shorter = new VectorRepresentation(new double[] { 0.5, 1 });
		VectorRepresentation longer = new VectorRepresentation(new double[] { 0.5, 1, 2 });
		// Checked both ways, since the shorter vector equals a prefix of the longer.
		assertFalse(shorter.equals(longer));
		assertFalse(longer.equals(shorter));
	}

	/** The annotation submodels refuse a training set of two species. */
	@Test
	public void trainingSetOfTwoSpeciesIsRefused() throws Exception {
		BioEntitySet genes = load("globin");
		// One mouse gene makes the training set span two species.
		genes.add(new BioEntity("mus_musculus", "Hbb-b1", "ensembl", "ENSMUSG00000052305", null));
		Model m = new Model(genes, "");
		Make[] makes = { x -> new GOModel(x), x -> new SolraRioModel(x), x -> new IprModel(x), x -> new KeggModel(x) };
		// Each constructor must throw with exactly this message, and any submodel that gets built
		// fails the test.
		for (int i = 0; i < makes.length; i++) {
			try {
				makes[i].make(m);
				fail("built on two species");
			} catch (Exception e) {
				assertEquals("Species for all bioentities should be the same", e.getMessage());
			}
		}
	}
}
