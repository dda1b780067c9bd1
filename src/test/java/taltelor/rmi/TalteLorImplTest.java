/*
 * Starts the TalteLor server and checks its profiles, index, vocabulary and info lookups, id
 * conversions and paper lookups over RMI. It also drives DataBaseManager directly, to check how
 * sessions share, renew and cap their connections. Connections that are left open are counted in
 * MySQL's processlist as root.
 */
package taltelor.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import taltelor.util.CombinedDocTermVector;
import taltelor.util.DataBaseManager;
import taltelor.util.DocTermVector;
import taltelor.util.Entry;
import testsupport.Servers;

/** The text-mining server started by its main, on the seed (stubs/db/30_taltelor.sql). */
public class TalteLorImplTest {

	/**
	 * The RMI stub looked up once in startServer and shared by the RMI tests.
	 */
	private static TalteLor txt;

	@BeforeClass
	public static void startServer() throws Exception {
		Servers.start("taltelor.rmi.TalteLorImpl", "TalteLorService", "-Densembl.host=127.0.0.1");
		txt = (TalteLor) Servers.lookup("TalteLorService");
	}

	/**
	 * A HashSet, because the id order does not matter to the server.
	 */
	private static Set set(String... ids) {
		return new HashSet(Arrays.asList(ids));
	}

	@Test
	public void profileOfRelatedGenesIsTheMeanOfTheirVectors() throws Exception {
		String[] genes = {"7157", "672", "675"}; // TP53, BRCA1, BRCA2
		CombinedDocTermVector profile = txt.getProfile("taltelor", "ll", set("7157", "672", "675", "999999"),
				"LocusLink", 0, "medline", "go", "tfidf");
		// The id with no entry is reported in getNotFound and left out of the mean.
		assertEquals(Arrays.asList("999999"), profile.getNotFound());

		Map expected = new HashMap();
		for (int g = 0; g < genes.length; g++) {
			DocTermVector v = txt.getEntryFromIndexTable("taltelor", "ll", genes[g], "medline", "go", "tfidf");
			for (int i = 0; i < v.getWordIds().length; i++) {
				Integer id = Integer.valueOf(v.getWordIds()[i]);
				Double sum = (Double) expected.get(id);
				// Each gene adds weight/3 per word id, so a word found in one gene only gets a
				// third of its weight, e.g. 0.6 becomes 0.2.
				expected.put(id, Double.valueOf(v.getWordWeights()[i] / genes.length + (sum == null ? 0 : sum.doubleValue())));
			}
		}
		// Each line is "word id, term, weight", separated by tabs; the limit 100 must exceed the
		// number of distinct words for the count check below.
		String[] lines = profile.toASCII(100).split("\n");
		assertEquals(expected.size(), lines.length);
		for (int i = 0; i < lines.length; i++) {
			String[] cells = lines[i].split("\t");
			// Every weight must match the computed mean to within 1e-12.
			assertEquals(((Double) expected.get(Integer.valueOf(cells[0]))).doubleValue(), Double.parseDouble(cells[2]), 1e-12);
		}
		// the terms the DNA-repair genes share weigh most
		assertEquals("regulation of cell cycle", lines[0].split("\t")[1]);
		assertEquals("DNA repair", lines[1].split("\t")[1]);
	}

	@Test
	public void indexVocabularyAndInfoTables() throws Exception {
		DocTermVector lep = txt.getEntryFromIndexTable("taltelor", "ll", "3952", "medline", "go", "idf");
		assertEquals(Arrays.asList(new String[] {"protein binding", "cytoplasm", "eating behavior"}),
				Arrays.asList(lep.getWordTerms()));
		// The idf vector has norm 1.0.
		assertEquals(1.0, lep.getNorm(), 1e-12);
		// An id with no index entry gives null.
		assertNull(txt.getEntryFromIndexTable("taltelor", "ll", "0", "medline", "go", "idf"));

		assertEquals("DNA repair", txt.getWordFromDomVoc(3, "ll", "medline", "go"));
		// A word id with no vocabulary entry gives null.
		assertNull(txt.getWordFromDomVoc(999, "ll", "medline", "go"));

		Entry tp53 = txt.getEntryFromInfoTable("taltelor", "ll", "7157");
		assertEquals("TP53", tp53.getName());
		assertTrue(tp53.getInfo().startsWith("TP53 (tumor protein p53)"));
		assertTrue(tp53.getHref().endsWith("/gene/7157"));
		// An unknown id gives an Entry with empty name and info, not null.
		Entry unknown = txt.getEntryFromInfoTable("taltelor", "ll", "0");
		assertEquals("", unknown.getName());
		assertEquals("", unknown.getInfo());
	}

	@Test
	public void idConversionsThroughEnsemblLeaveUnknownIdsOut() throws Exception {
		Map m = new HashMap();
		m.put("ENSG00000141510", "7157");
		// Keys are Ensembl ids, values the given ids; the unknown id "0" is left out, not mapped
		// to null.
		assertEquals(m, txt.id2ensembl(set("7157", "0"), "ll", "locuslink"));
		m.clear();
		m.put("P01308", "ENSG00000254647");
		// From Ensembl to swissprot the map runs from the swissprot id to the Ensembl id; "ENSG0"
		// is left out.
		assertEquals(m, txt.ensembl2id(set("ENSG00000254647", "ENSG0"), "ll", "swissprot"));
		m.clear();
		m.put("7157", "ENSG00000141510");
		// From refseq to locuslink the map runs from the locuslink id to the Ensembl id.
		assertEquals(m, txt.id2id(set("NM_000546", "NM_0"), "ll", "refseq", "locuslink"));
	}

	@Test
	public void id2pmidLeavesOutPapersCitedByMoreThanMaxGenes() throws Exception {
		// Limit 0 puts no cap on the papers. An unknown id maps to an empty collection, not to
		// null.
		Map all = txt.id2pmid(set("7157", "0"), "ll", "LocusLink", 0);
		assertEquals(new HashSet(Arrays.asList("10000011", "10000012", "20000001", "19000000")),
				new HashSet((java.util.Collection) all.get("7157")));
		assertTrue(((java.util.Collection) all.get("0")).isEmpty());
		// the DNA-repair review cites 8 genes, the generic paper all 31
		Map few = txt.id2pmid(set("7157"), "ll", "LocusLink", 5);
		// Compared as a list, so the two papers must come in this order.
		assertEquals(Arrays.asList("10000011", "10000012"), few.get("7157"));
		assertTrue(txt.isRunning());
	}

	@Test
	public void humanGeneSymbolsAreLookedUpByTheirLocusLinkIds() throws Exception {
		// the seed has no hsapiens index, so the converted id is reported as not found
		CombinedDocTermVector profile = txt.getProfile("taltelor", "hsapiens", set("TP53"), "GeneSymbol", 0,
				"medline", "go", "tfidf");
		// TP53 is converted to LocusLink 7157, and the converted id is what getNotFound reports.
		assertEquals(Arrays.asList("7157"), profile.getNotFound());
	}

	/**
	 * Logs in to the local MySQL as root with an empty password and counts the connections user
	 * anonymous has open to the two Mart databases.
	 */
	private static int ensemblConnections() throws Exception {
		Connection root = DriverManager.getConnection("jdbc:mysql://127.0.0.1/", "root", "");
		try {
			ResultSet rs = root.createStatement().executeQuery("select count(*) from information_schema.processlist"
					+ " where user = 'anonymous' and db in ('ensembl_mart_22_1', 'ensembl_mart_19_3')");
			rs.next();
			return rs.getInt(1);
		} finally {
			root.close();
		}
	}

	@Test
	public void ensemblLookupsCloseTheirConnections() throws Exception {
		int before = ensemblConnections();
		Set ids = new HashSet();
		for (int i = 0; i < 20; i++) {
			ids.add("NM_" + i);
		}
		// Twenty ids through two lookups, so leaked connections would add up well past the limit
		// below.
		txt.id2ensembl(ids, "ll", "refseq");
		txt.ensembl2id(ids, "ll", "swissprot");
		// Gives closed connections time to leave the processlist.
		Thread.sleep(500);
		assertTrue(ensemblConnections() - before < 10);
	}

	@Test
	public void closingOneSessionKeepsTheFlagsOfTheOthers() throws Exception {
		DataBaseManager db = new DataBaseManager();
		db.connect("a");
		db.connect("b");
		// Closing session "a" must not clear the connected flag of "b".
		db.close("a");
		assertTrue(db.connected("b"));
		db.close("b");
	}

	private static Connection connectionOf(DataBaseManager db) throws Exception {
		// The connection behind a query's statement shows which connection the manager used.
		return db.executeQuery("select 1").getStatement().getConnection();
	}

	@Test
	public void aSessionWhoseConnectionWasClosedGetsOneNewConnection() throws Exception {
		DataBaseManager db = new DataBaseManager();
		db.connect("a");
		// Closed outside the manager, so the next connect for "a" must notice it.
		connectionOf(db).close();
		db.connect("a");
		Connection renewed = connectionOf(db);
		db.connect("a");
		// A third connect keeps the renewed connection instead of opening another.
		assertSame(renewed, connectionOf(db));
		db.close("a");
	}

	@Test
	public void theOldestSessionsConnectionIsClosedWhenTheMaximumIsReached() throws Exception {
		DataBaseManager db = new DataBaseManager();
		db.connect("s0");
		Connection oldest = connectionOf(db);
		// Sessions s1 to s10 make eleven in all, one past the maximum, so s0's connection is
		// closed.
		for (int i = 1; i <= 10; i++) { // maxallowedconnections is 10
			db.connect("s" + i);
		}
		assertTrue(oldest.isClosed());
		// Only s1 to s10 are closed, since s0's connection is already closed.
		for (int i = 1; i <= 10; i++) {
			db.close("s" + i);
		}
	}

	@Test
	public void queriesWithoutASessionShareOneConnection() throws Exception {
		DataBaseManager db = new DataBaseManager();
		Connection first = connectionOf(db);
		// Without connect, queries reuse one connection instead of opening one each time.
		assertSame(first, connectionOf(db));
		first.close();
	}

	@Test
	public void copyLeavesTheOriginalInIdOrder() throws Exception {
		DocTermVector tp53 = txt.getEntryFromIndexTable("taltelor", "ll", "7157", "medline", "go", "tfidf");
		DocTermVector copy = tp53.copy();
		// Similarity 1.0 between the original and its copy, measured after copy() has run on the
		// original.
		assertEquals(1.0, tp53.measureSimilarity(copy), 1e-12);
	}

	@Test
	public void aVectorWithoutTermsWritesNoRows() throws Exception {
		DocTermVector tp53 = txt.getEntryFromIndexTable("taltelor", "ll", "7157", "medline", "go", "tfidf");
		// A copy of TP53's vector writes the empty string: no rows and no line break.
		assertEquals("", tp53.copy().toASCII(10));
	}
}
