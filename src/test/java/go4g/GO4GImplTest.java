package go4g;

import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.Test;

import testsupport.Servers;

public class GO4GImplTest {

	@Test
	public void mainBindsGO4GOnLoopbackAndItAnswers() throws Exception {
		Servers.start("go4g.GO4GImpl", "GO4G");
		GO4G go4g = (GO4G) Servers.lookup("GO4G");
		Vector genes = new Vector();
		genes.add("ENSG00000141510");
		assertNotNull(go4g.run("homo_sapiens", 0.05, genes));
	}
}
