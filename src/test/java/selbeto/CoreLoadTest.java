/*
 * Loads gene lists through Tools.createBeSetFromListFile from the seed's Mart. It then checks ids
 * and disease probabilities, intersection and merge, serialization round trips, lookup in
 * "|"-joined id lists and sorting by combined score. The last test checks that an unreachable Mart
 * makes the constructor throw.
 */
package selbeto;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import selbeto.util.EnsemblDBConnection;
import selbeto.util.GlobalProperties;
import selbeto.util.Tools;

/**
 * Genes of list files load from the Ensembl Mart of the seed (stubs/db/10_mart.sql) with their
 * ids and disease probability.
 */
public class CoreLoadTest {

	/**
	 * The loader reads only from a path, so the lines go to a temp file that is deleted on exit.
	 */
	private static BioEntitySet load(String species, String idType, String lines) throws Exception {
		File f = File.createTempFile("genes", ".txt");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write(lines);
		w.close();
		return Tools.createBeSetFromListFile(f.getPath(), species, idType);
	}

	@Test
	public void listFileLoadsGenesWithTheirMartIds() throws Exception {
		// a blank line and an unknown id do not stop the load
		BioEntitySet set = load("homo_sapiens", "ensembl", "ENSG00000141510\n\nENSG00000000000\nENSG00000139618\n");
		// The count is 2 rather than 3: the unknown id fails to load and the blank line is
		// skipped.
		assertEquals(2, set.size());
		BioEntity tp53 = set.get(0);
		assertEquals("TP53", tp53.getName());
		assertEquals("TP53", tp53.getId("hugo"));
		assertEquals("7157", tp53.getId("entrezgene"));
		// The test looks up "RefSeq" and "Ensembl" in mixed case, so getId is expected to match id
		// types regardless of case.
		assertEquals("NM_000546", tp53.getId("RefSeq"));
		assertEquals("P04637", tp53.getId("swissprot"));
		assertTrue(tp53.getId("unigene").startsWith("Hs."));
		assertEquals("tumor protein p53", tp53.getDescription("ensembl"));
		assertEquals(0.5, tp53.getDiseaseProb(), 0.1);
		assertEquals("BRCA2", set.get(1).getId("hugo"));

		// Entrez ids map to Ensembl first; "human" is the same Mart organism
		BioEntitySet byEntrez = load("human", "entrezgene", "3043\n60\n");
		assertEquals("ENSG00000244734", byEntrez.get(0).getId("Ensembl"));
		assertEquals("HBB", byEntrez.get(0).toString());
		assertEquals(0.1, byEntrez.get(1).getDiseaseProb(), 0.1);
	}

	@Test
	public void genesLoadedSeparatelyAreEqualAndSurviveSerialization() throws Exception {
		BioEntitySet byEns = load("homo_sapiens", "ensembl", "ENSG00000254647\nENSG00000171105\nENSG00000206172\n");
		BioEntitySet byEntrez = load("homo_sapiens", "entrezgene", "3039\n60\n3630\n");

		// The order follows byEns: INS is its first gene but the last of byEntrez.
		BioEntitySet common = byEns.intersectionWith(byEntrez);
		assertEquals(2, common.size());
		assertEquals("INS", common.get(0).getName());
		assertEquals("HBA1", common.get(1).getName());
		// Merging keeps the two genes both sets share as redundant entries.
		assertEquals(2, byEns.mergeWith(byEntrez).getRedundancy().size());
		assertEquals("INSR", byEntrez.mergeWith(byEns).getById("NM_000208", "refseq").getName());
		assertNull(byEns.getById("NM_000518", "refseq"));

		BioEntity be = byEns.get(0);
		be.setScore("selbeto.TextModel", 0.25);
		be.setRanking("selbeto.TextModel", 2);
		File f = File.createTempFile("set", ".ser");
		f.deleteOnExit();
		byEns.serialize(f);
		BioEntitySet back = BioEntitySet.deserialize(f);
		BioEntity read = back.get(0);
		assertEquals(be, read);
		assertEquals("3630", read.getId("entrezgene"));
		assertEquals(0.25, read.getScore("selbeto.TextModel"), 0);
		assertEquals(2, read.getRanking("selbeto.TextModel"));
		assertEquals(be.getDiseaseProb(), read.getDiseaseProb(), 0);
		// The color field is compared as well, so it must survive serialization.
		assertEquals(be.color, read.color);
	}

	@Test
	public void idLookupMatchesWholeIdsOfAJoinedList() {
		BioEntitySet set = new BioEntitySet();
		// "17157|71570" contains "7157" as a substring. Only matching whole ids makes 7157 find B
		// and 71570 find A.
		set.add(new BioEntity("homo_sapiens", "A", "entrezgene", "17157|71570"));
		set.add(new BioEntity("homo_sapiens", "B", "entrezgene", "7157"));
		assertEquals("B", set.getById("7157", "entrezgene").getName());
		assertEquals("A", set.getById("71570", "entrezgene").getName());
	}

	@Test
	public void aSetReadBackSortsByCombinedScore() throws Exception {
		BioEntitySet set = new BioEntitySet();
		set.add(new BioEntity("homo_sapiens", "low", "ensembl", "ENSG1"));
		set.add(new BioEntity("homo_sapiens", "high", "ensembl", "ENSG2"));
		set.get(0).setScore("selbeto.TextModel", 0.5);
		// "high" holds the smaller score and is expected first, so a smaller score ranks higher.
		set.get(1).setScore("selbeto.TextModel", 0.01);
		File f = File.createTempFile("set", ".ser");
		f.deleteOnExit();
		set.serialize(f);
		BioEntitySet back = BioEntitySet.deserialize(f);
		back.sortCombinedScore();
		assertEquals("high", back.get(0).getName());
	}

	@Test(expected = Exception.class)
	public void unreachableMartThrows() throws Exception {
		// Nothing listens on port 1, so the connection fails and the constructor throws.
		new EnsemblDBConnection("jdbc:mysql://127.0.0.1:1/ensembl_mart_41", GlobalProperties.getMartUser(),
				GlobalProperties.getMartPassword());
	}
}
