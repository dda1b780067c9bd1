/*
 * Holds one JDBC connection to a Mart database and runs parameterised lookups against its
 * per-species tables. Each table name is built from martOrganism's prefix plus a fixed suffix. The
 * constructor loads the configured driver and connects, and it throws when the login does not
 * succeed within the timeout. After that, any number of getEnsemblIds, getIds or getGeneInfo calls
 * may follow, each opening and closing its own statement and result set. The caller must call
 * close.
 */
package selbeto.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A connection to an Ensembl Mart (MART_* settings). The constructor throws when the Mart
 * cannot be reached. BioEntity runs its identifier queries here.
 */
public class EnsemblDBConnection {

	/** The id types that have a cross-reference table in the Mart. */
	public static final String[] XREF_TYPES = { "hugo", "entrezgene", "refseq", "swissprot", "unigene" };

	private Connection conn;

	public EnsemblDBConnection(String url, String user, String password) throws Exception {
		// Creating an instance of the configured driver class lets DriverManager find a driver for
		// the URL.
		Class.forName(GlobalProperties.getMartDbDriver()).newInstance();
		// The timeout is global to DriverManager: a login that takes longer than 10 seconds fails,
		// which is how an unreachable Mart becomes a constructor exception.
		DriverManager.setLoginTimeout(10);
		// A null password is sent as an empty string.
		conn = DriverManager.getConnection(url, user, password == null ? "" : password);
	}

	public void close() throws Exception {
		conn.close();
	}

	/**
	 * The Mart's prefix of a species: "homo_sapiens", "human" and "hsapiens" give "hsapiens",
	 * "mus_musculus" gives "mmusculus".
	 */
	public static String martOrganism(String species) {
		String s = species.toLowerCase();
		if (s.equals("human")) return "hsapiens";
		int u = s.indexOf('_');
		// For example, "Homo_Sapiens" becomes "homo_sapiens", the underscore is at 4, and the
		// result is 'h' + "sapiens". A name with no underscore, or one that starts with an
		// underscore, is returned lowercased as it stands.
		if (u > 0) return s.charAt(0) + s.substring(u + 1);
		return s;
	}

	/**
	 * The type reaches the table name only when it equals an entry of XREF_TYPES. Any other type
	 * throws, and that includes "ensembl".
	 */
	private static String xrefTable(String org, String type) throws Exception {
		for (int i = 0; i < XREF_TYPES.length; i++) {
			if (XREF_TYPES[i].equals(type))
				return org + "_gene_ensembl__xref_" + type + "__dm";
		}
		throw new Exception("No cross-reference table for id type " + type);
	}

	/** The Ensembl gene ids that carry the given id of the given type. */
	public Vector getEnsemblIds(String species, String idType, String id) throws Exception {
		String type = idType.toLowerCase();
		String org = martOrganism(species);
		String sql;
		// For "ensembl" the query only checks that the id exists in the gene table, so the result
		// holds the id itself or is empty.
		if (type.equals("ensembl"))
			sql = "select gene_stable_id from " + org + "_gene_ensembl__gene__main where gene_stable_id = ?";
		else
			sql = "select distinct gene_stable_id from " + xrefTable(org, type) + " where dbprimary_id = ?";
		Vector result = new Vector();
		PreparedStatement stat = conn.prepareStatement(sql);
		stat.setString(1, id);
		ResultSet rs = stat.executeQuery();
		while (rs.next()) result.add(rs.getString(1));
		rs.close();
		stat.close();
		return result;
	}

	/** The ids of one type of an Ensembl gene, joined with "|"; "" when it has none. */
	public String getIds(String species, String ensemblId, String idType) throws Exception {
		PreparedStatement stat = conn.prepareStatement("select distinct dbprimary_id from "
				+ xrefTable(martOrganism(species), idType.toLowerCase()) + " where gene_stable_id = ? order by dbprimary_id");
		stat.setString(1, ensemblId);
		ResultSet rs = stat.executeQuery();
		String result = "";
		while (rs.next()) result += (result.length() > 0 ? "|" : "") + rs.getString(1);
		rs.close();
		stat.close();
		return result;
	}

	/**
	 * The gene row of an Ensembl gene: keys "hugo" (display_id), "description", "chr_name",
	 * "gene_chrom_start", "gene_chrom_end"; null when the Mart does not know the gene.
	 */
	public Map getGeneInfo(String species, String ensemblId) throws Exception {
		PreparedStatement stat = conn.prepareStatement("select display_id, description, chr_name, gene_chrom_start, gene_chrom_end from "
				+ martOrganism(species) + "_gene_ensembl__gene__main where gene_stable_id = ?");
		stat.setString(1, ensemblId);
		ResultSet rs = stat.executeQuery();
		Map result = null;
		// Only the first row is read, and a gene with no row gives null rather than an empty map.
		if (rs.next()) {
			result = new HashMap();
			result.put("hugo", rs.getString(1));
			result.put("description", rs.getString(2));
			result.put("chr_name", rs.getString(3));
			result.put("gene_chrom_start", rs.getString(4));
			result.put("gene_chrom_end", rs.getString(5));
		}
		rs.close();
		stat.close();
		return result;
	}
}
