/*
 * Tests the Crm server in two ways. One test starts the server with temp, script, classpath and
 * matrix settings, searches a module for a group of genes, and scores genes against it. The other
 * test feeds serialized arguments straight into CrmImpl_Skel to show that a vector element other
 * than an id is refused while reading.
 */
package crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import testsupport.Servers;

public class CrmImplTest {

	/** The module of the DNA repair genes; a gene of the group scores above ACTB, TTN (no region) -1. */
	@Test
	public void modSearchFindsTheGroupsModuleAndModScanScoresIt() throws Exception {
		// The temp folder must exist before the server writes into it.
		new File(Servers.BUILD, "rmi-temp").mkdirs();
		Servers.start("crm.CrmImpl", "Crm", "-DtempfilePath=" + new File(Servers.BUILD, "rmi-temp").getAbsolutePath() + "/",
				"-Dperl_scripts_path=" + new File("stubs/scripts").getAbsolutePath() + "/",
				"-Dmodulesearch_classpath=" + new File(Servers.BUILD, "classes").getAbsolutePath(),
				"-Dmodulesearch_matrix=" + new File("stubs/modulesearch/matrices.mc").getAbsolutePath());
		Crm crm = (Crm) Servers.lookup("Crm");
		String module = crm.modSearch(3, 200, new Vector(Arrays.asList("ENSG00000141510", "ENSG00000012048", "ENSG00000139618",
				"ENSG00000149311", "ENSG00000183765", "ENSG00000051180", "ENSG00000135679", "ENSG00000124762", "ENSG00000075624")));
		// The module comes back as "[A, B, C]"; cutting off the brackets and splitting on ", "
		// gives the motif names.
		List motifs = Arrays.asList(module.substring(1, module.length() - 1).split(", "));
		assertEquals(3, motifs.size());
		assertTrue(Arrays.asList("P53_01", "E2F_01", "NFY_01", "SP1_01", "CREB_01").containsAll(motifs));

		// modScan is given the module without spaces, as in "[A,B,C]".
		module = module.replace(" ", "");
		double group = crm.modScan(module, new Vector(Arrays.asList("ENSG00000124762")), 200);
		assertTrue(group > crm.modScan(module, new Vector(Arrays.asList("ENSG00000075624")), 200));
		assertEquals(-1, crm.modScan(module, new Vector(Arrays.asList("ENSG00000155657")), 200), 0);
	}

	/** The skeleton reads the vector of modSearch only as ids: a vector holding a date is refused before the call. */
	@Test(expected = UnmarshalException.class)
	public void theSkeletonReadsNoOtherClassThanTheArgumentsNeed() throws Exception {
		// The arguments are written in the order dispatch reads them: two ints, then the vector.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeInt(3);
		out.writeInt(200);
		out.writeObject(new Vector(Arrays.asList(new Date())));
		out.close();
		final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// The remote object is null because unmarshalling is expected to fail before any
		// implementation is reached. The operation number and hash select modSearch.
		new CrmImpl_Skel().dispatch(null, new RemoteCall() {
			// Only getInputStream is used here; the other methods are no-ops or return null.
			public ObjectOutput getOutputStream() { return null; }
			public void releaseOutputStream() {}
			public ObjectInput getInputStream() { return in; }
			public void releaseInputStream() {}
			public ObjectOutput getResultStream(boolean success) { return null; }
			public void executeCall() {}
			public void done() {}
		}, 1, -2158453800144664314L);
	}
}
