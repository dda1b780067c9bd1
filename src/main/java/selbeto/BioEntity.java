/*
 * Holds one gene of a species: its identifiers of many types as "|"-joined strings, its
 * descriptions, the scores and ranks each submodel gave it, and the data fetched for the per-gene
 * submodels. Most identifiers are filled on demand. addAllIds resolves the creating id to Ensembl
 * through the Mart and derives the cross-reference types from it. addIdentifier and the profile
 * getters run configured selects through query, which puts this entity's ids in place of (ens).
 * Ranks feed the order statistic through getRankRatios, and its p-value is cached until resetPval.
 * Equality rests on species and the Ensembl id, else the creating id.
 */
package selbeto;

import selbeto.ext.SOAPClient;
import selbeto.util.EnsemblDBConnection;
import selbeto.util.GlobalProperties;
import selbeto.util.Tests;
import selbeto.util.VectorRepresentation;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import taltelor.util.DocTermVector;

/**
 * A biological entity (a gene) with its identifiers, descriptions, and the scores and ranks the
 * submodels gave it.
 */
public class BioEntity implements Serializable {

	/** The colour the GUI fills this entity's cells with (its name is written in white on it). */
	public Color color = Color.gray;

	private String species;

	private String name;

	/** The id type and id the entity was made with. */
	private String idType;

	private String id;

	/** Identifiers by lower case type; several ids of one type are joined with "|". */
	private Map ids;

	/**
	 * Descriptions by source, such as "ensembl" set by addAllIds; getInfo prints each one as a
	 * heading followed by its text. A map passed to a constructor is stored as is and later
	 * receives puts.
	 */
	private Map descrMap;

	/** Scores by submodel name; sorted, so every entity lists the same names in the same order. */
	private Map scoreMap = new TreeMap();

	/**
	 * Ranks by submodel name; -1 means not ranked, both as stored and as getRanking returns for an
	 * absent name.
	 */
	private Map rankMap = new TreeMap();

	/**
	 * Names of submodels whose training used this entity; a set, so marking twice has no further
	 * effect.
	 */
	private Set usedToBuild = new HashSet();

	/**
	 * NaN until addDiseaseProb finds a row, and it stays NaN when none of the Ensembl ids has one.
	 */
	private double diseaseProb = Double.NaN;

	/** The cached p-value of the order statistic, NaN until getPval computes it. */
	private double pval = Double.NaN;

	/** The per-gene submodel data fetched so far, by name; a fetched null is kept too. */
	private Map fetched = new HashMap();

	/**
	 * The type is lower-cased so getId, which lower-cases its argument, finds it whatever case the
	 * caller used. A null descr becomes an empty map so later puts and gets need no null check.
	 */
	public BioEntity(String species, String name, String idType, String id, Map descr) {
		this.species = species;
		this.name = name;
		this.idType = idType.toLowerCase();
		this.id = id;
		ids = new HashMap();
		ids.put(this.idType, id);
		descrMap = descr == null ? new HashMap() : descr;
	}

	public BioEntity(String species, String name, String idType, String id) {
		this(species, name, idType, id, null);
	}

	/**
	 * Copies the map with lower-cased types; when two keys differ only in case, the one iterated
	 * last wins. The Ensembl entry becomes the creating id, and id is "" when the map holds none.
	 */
	public BioEntity(String species, String name, Map ids, Map descr) throws IOException {
		this.species = species;
		this.name = name;
		this.ids = new HashMap();
		for (Iterator it = ids.keySet().iterator(); it.hasNext();) {
			String type = (String) it.next();
			this.ids.put(type.toLowerCase(), ids.get(type));
		}
		idType = "ensembl";
		id = getId("ensembl");
		descrMap = descr == null ? new HashMap() : descr;
	}

	// ---- identifiers ----

	public String getId(String type) {
		// Types are stored lower case, so every lookup is case-insensitive.
		String t = type.toLowerCase();
		// LocusLink is the former name of Entrez Gene
		if (t.equals("locuslink"))
			t = "entrezgene";
		String result = (String) ids.get(t);
		// Never returns null: a missing type gives "", which callers test with equals("") and
		// which tokenizes to no ids.
		return result == null ? "" : result;
	}

	public Map getIds() {
		// The live map: DummyModel iterates its values, and changes made through it reach this
		// entity.
		return ids;
	}

	/**
	 * Maps the given id to Ensembl through the Mart and fills every id type from the Mart's
	 * cross-reference tables, then the annotation ids.
	 * @throws Exception when the Mart cannot be reached or does not know the id
	 */
	public void addAllIds(String idType) throws Exception {
		String type = idType.toLowerCase();
		String given = getId(type);
		EnsemblDBConnection conn = new EnsemblDBConnection(GlobalProperties.getMartUrl(),
				GlobalProperties.getMartUser(), GlobalProperties.getMartPassword());
		try {
			// Every "|"-separated id of the given type is looked up and results are kept in
			// first-seen order without repeats; e.g. "A|B" where A maps to E1 and B to E1 and E2
			// gives "E1|E2".
			Vector ens = new Vector();
			StringTokenizer tok = new StringTokenizer(given, "|");
			while (tok.hasMoreTokens()) {
				Vector found = conn.getEnsemblIds(species, type, tok.nextToken());
				for (int i = 0; i < found.size(); i++)
					if (!ens.contains(found.get(i)))
						ens.add(found.get(i));
			}
			// Throws before any id is stored, so an unknown id leaves the map as it was.
			if (ens.isEmpty())
				throw new Exception("No Ensembl gene found for " + type + " id " + given);
			ids.put("ensembl", join(ens));
			// Each cross-reference type is rebuilt from all Ensembl genes. The TreeSet sorts and
			// removes repeats, and the empty strings that split yields for genes without a
			// reference are dropped before joining. A type already present is replaced.
			for (int t = 0; t < EnsemblDBConnection.XREF_TYPES.length; t++) {
				Set values = new TreeSet();
				for (int i = 0; i < ens.size(); i++)
					values.addAll(Arrays.asList(conn.getIds(species, (String) ens.get(i), EnsemblDBConnection.XREF_TYPES[t]).split("\\|")));
				values.remove("");
				ids.put(EnsemblDBConnection.XREF_TYPES[t], join(values));
			}
			// Only the first Ensembl gene supplies the description.
			Map info = conn.getGeneInfo(species, (String) ens.get(0));
			if (info.get("description") != null)
				descrMap.put("ensembl", info.get("description"));
		} finally {
			// The Mart connection is closed even when a lookup throws.
			conn.close();
		}
		// The name falls back to the stored HUGO id, "" when there is none.
		if (name == null || name.equals(""))
			name = getId("hugo");
		// These run after the Mart step, so query can use the ids just stored; each opens its
		// configured database on its own.
		addIdentifier("go");
		addIdentifier("interpro");
		addIdentifier("kegg");
		addIdentifier("est");
	}

	/**
	 * Adds the ids of one type: the annotation terms (go, interpro, kegg, est) from their
	 * configured databases, the others from the Mart. Nothing found stores "".
	 */
	public void addIdentifier(String type) throws Exception {
		String t = type.toLowerCase();
		String driver, url, user, password, select, selIdType;
		if (t.equals("go")) {
			driver = GlobalProperties.getGoDbDriver();
			url = GlobalProperties.getGoDbUrl();
			user = GlobalProperties.getGoDbUser();
			password = GlobalProperties.getGoDbPassword();
			select = GlobalProperties.getGoDbSelect();
			selIdType = GlobalProperties.getGoDbIdType();
		} else if (t.equals("interpro")) {
			driver = GlobalProperties.getIprDbDriver();
			url = GlobalProperties.getIprDbUrl();
			user = GlobalProperties.getIprDbUser();
			password = GlobalProperties.getIprDbPassword();
			select = GlobalProperties.getIprDbSelect();
			selIdType = GlobalProperties.getIprDbIdType();
		} else if (t.equals("kegg")) {
			driver = GlobalProperties.getKeggDbDriver();
			url = GlobalProperties.getKeggDbUrl();
			user = GlobalProperties.getKeggDbUser();
			password = GlobalProperties.getKeggDbPassword();
			select = GlobalProperties.getKeggDbSelect();
			selIdType = GlobalProperties.getKeggDbIdType();
		} else if (t.equals("est")) {
			driver = GlobalProperties.getEstDbDriver();
			url = GlobalProperties.getEstDbUrl();
			user = GlobalProperties.getEstDbUser();
			password = GlobalProperties.getEstDbPassword();
			select = GlobalProperties.getEstDbSelect();
			selIdType = GlobalProperties.getEstDbIdType();
		} else {
			addMartIdentifier(t);
			return;
		}
		// No id of the select's id type, a missing select or a failing query all leave result "",
		// which is stored either way.
		String result = "";
		String[][] rows = query(driver, url, user, password, select, selIdType);
		if (rows != null) {
			Set terms = new TreeSet();
			// Only the second column is kept; rows with fewer cells or an empty term are skipped,
			// and the TreeSet sorts and removes repeats before join.
			for (int i = 0; i < rows.length; i++)
				if (rows[i].length > 1 && !rows[i][1].equals(""))
					terms.add(rows[i][1]);
			result = join(terms);
		}
		ids.put(t, result);
	}

	/** One id type from the Mart's cross-reference table of this entity's Ensembl ids. */
	private void addMartIdentifier(String type) throws Exception {
		// Without Ensembl ids there is nothing to cross-reference, so the full Mart lookup runs
		// first; it throws when the creating id is unknown.
		if (getId("ensembl").equals(""))
			addAllIds(idType);
		EnsemblDBConnection conn = new EnsemblDBConnection(GlobalProperties.getMartUrl(),
				GlobalProperties.getMartUser(), GlobalProperties.getMartPassword());
		try {
			Set values = new TreeSet();
			StringTokenizer tok = new StringTokenizer(getId("ensembl"), "|");
			while (tok.hasMoreTokens())
				values.addAll(Arrays.asList(conn.getIds(species, tok.nextToken(), type).split("\\|")));
			values.remove("");
			ids.put(type, join(values));
		} finally {
			conn.close();
		}
	}

	/**
	 * Runs a configured select through SOAPClient.executeQuery with its (ens) placeholder
	 * replaced by this entity's ids of the given type, quoted as Motif28Model does. Null when
	 * the entity has no such id or the query fails.
	 */
	private String[][] query(String driver, String url, String user, String password, String select, String selIdType) {
		try {
			String entIds = getId(selIdType);
			if (entIds.equals("") || select == null)
				return null;
			// For ids "P1|O'2" the list becomes ('P1','O''2'): each id is quoted and an embedded
			// quote doubled.
			String list = "(";
			StringTokenizer tok = new StringTokenizer(entIds, "|");
			while (tok.hasMoreTokens()) {
				list += "'" + tok.nextToken().replace("'", "''") + "'";
				if (tok.hasMoreTokens())
					list += ",";
			}
			list += ")";
			// Every literal (ens) is replaced; e.g. "select a, b from t where x in (ens)" becomes
			// "... where x in ('P1','O''2')".
			String sql = select.replaceAll("\\(ens\\)", list);
			return SOAPClient.executeQuery(driver, url, user, password, sql);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Joins in iteration order with "|" between items: [a, b] gives "a|b", and an empty collection
	 * gives "".
	 */
	private static String join(java.util.Collection c) {
		String result = "";
		for (Iterator it = c.iterator(); it.hasNext();)
			result += (result.length() > 0 ? "|" : "") + it.next();
		return result;
	}

	// ---- disease probability ----

	public void addDiseaseProb() throws Exception {
		// Instantiating the driver class registers it with DriverManager before getConnection
		// runs.
		Class.forName(GlobalProperties.getDPDbDriver()).newInstance();
		Connection conn = DriverManager.getConnection(GlobalProperties.getDPDbUrl(),
				GlobalProperties.getDPDbUser(), GlobalProperties.getDPDbPassword());
		try {
			PreparedStatement s = conn.prepareStatement("select prob from disease_probs where ens = ?");
			// Reset first, so a repeated call that finds no row does not keep an old value.
			diseaseProb = Double.NaN;
			StringTokenizer tok = new StringTokenizer(getId("ensembl"), "|");
			// Ensembl ids are tried in stored order and the first one with a row wins; the NaN
			// test ends the loop there.
			while (tok.hasMoreTokens() && Double.isNaN(diseaseProb)) {
				s.setString(1, tok.nextToken());
				ResultSet rs = s.executeQuery();
				if (rs.next())
					diseaseProb = rs.getDouble(1);
				rs.close();
			}
			s.close();
		} finally {
			conn.close();
		}
	}

	public double getDiseaseProb() {
		return diseaseProb;
	}

	// ---- scores and ranks ----

	public double getScore(String subModel) {
		// A submodel that never scored this entity reads NaN, the same as one that stored NaN.
		Double score = (Double) scoreMap.get(subModel);
		return score == null ? Double.NaN : score.doubleValue();
	}

	public void setScore(String subModel, double score) {
		scoreMap.put(subModel, new Double(score));
	}

	public Map getScoreMap() {
		// The live TreeMap, so callers and getCombinedScore iterate it in submodel-name order.
		return scoreMap;
	}

	public void resetScores() {
		scoreMap.clear();
	}

	public void resetScoresFor(String subModel) {
		scoreMap.remove(subModel);
	}

	public int getRanking(String subModel) {
		Integer rank = (Integer) rankMap.get(subModel);
		return rank == null ? -1 : rank.intValue();
	}

	public void setRanking(String subModel, int rank) {
		rankMap.put(subModel, new Integer(rank));
	}

	public void resetRankings() {
		rankMap.clear();
	}

	public void resetRankingsFor(String subModel) {
		rankMap.remove(subModel);
	}

	/** The mean of the ranks that are not -1; NaN when there is none. */
	public double getAvgRank() {
		double sum = 0;
		int n = 0;
		// E.g. ranks {A: 3, B: -1, C: 5} give (3 + 5) / 2 = 4.0.
		for (Iterator it = rankMap.values().iterator(); it.hasNext();) {
			int rank = ((Integer) it.next()).intValue();
			if (rank != -1) {
				sum += rank;
				n++;
			}
		}
		return n == 0 ? Double.NaN : sum / n;
	}

	/**
	 * Fisher's statistic -2 sum(ln score) over the scores that are not NaN: the higher, the
	 * better. NaN when there is none.
	 */
	public double getCombinedScore() {
		// Scores 0.5 and 0.25 give -2(ln 0.5 + ln 0.25) ≈ 1.386 + 2.773 = 4.159; a score of 0
		// makes the sum infinite, and a score above 1 lowers it.
		double sum = 0;
		int n = 0;
		for (Iterator it = scoreMap.values().iterator(); it.hasNext();) {
			double score = ((Double) it.next()).doubleValue();
			if (!Double.isNaN(score)) {
				sum -= 2 * Math.log(score);
				n++;
			}
		}
		return n == 0 ? Double.NaN : sum;
	}

	// ---- order statistic ----

	/** The rank ratios of the submodels that ranked this entity, sorted ascending. */
	private double[] getRankRatios(BioEntitySet set) {
		Vector ratios = new Vector();
		for (Iterator it = rankMap.keySet().iterator(); it.hasNext();) {
			String sm = (String) it.next();
			int rank = getRanking(sm);
			if (rank != -1)
				ratios.add(new Double(rank / (double) set.getNrScored(sm)));
		}
		double[] r = new double[ratios.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ((Double) ratios.get(i)).doubleValue();
		Arrays.sort(r);
		return r;
	}

	public double getQint(BioEntitySet set) {
		// Recomputed on every call, unlike getPval.
		return Tests.calculateQint(getRankRatios(set));
	}

	/** The p-value of the order statistic, kept until resetPval. */
	public double getPval(BioEntitySet set) {
		// The cache ignores set: a call with another set, or after ranks change, returns the old
		// value until resetPval.
		if (Double.isNaN(pval)) {
			double[] r = getRankRatios(set);
			// The number of submodels that ranked the entity is passed along with the statistic.
			pval = Tests.calculatePval(Tests.calculateQint(r), r.length);
		}
		return pval;
	}

	public double getPvalBonfer(BioEntitySet set) {
		// Multiplies by the number of entities in set and caps the result at 1: p = 0.001 with 500
		// entities gives 0.5, and with 2000 entities it gives 1.
		return Math.min(1, getPval(set) * set.size());
	}

	public void resetPval() {
		pval = Double.NaN;
	}

	// ---- build marks and descriptions ----

	public void setUsedToBuild(String subModel) {
		usedToBuild.add(subModel);
	}

	public boolean checkUsedToBuild(String subModel) {
		return usedToBuild.contains(subModel);
	}

	public Map getDescrMap() {
		return descrMap;
	}

	public String getDescription(String key) {
		Object d = descrMap.get(key);
		return d == null ? "" : d.toString();
	}

	public String getName() {
		return name;
	}

	public String getSpecies() {
		return species;
	}

	public String getInfo() {
		// Ids and descriptions are copied into TreeMaps so they print sorted by key; values go
		// into the HTML as they are.
		StringBuffer info = new StringBuffer("<html><h2>" + name + "</h2>");
		info.append("<p>Species: " + species + "</p>");
		info.append("<table border=1 cellpadding=1 cellspacing=0>");
		for (Iterator it = new TreeMap(ids).entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			info.append("<tr><td><b>" + e.getKey() + "</b></td><td>" + e.getValue() + "</td></tr>");
		}
		info.append("<tr><td><b>disease probability</b></td><td>" + diseaseProb + "</td></tr>");
		info.append("</table>");
		for (Iterator it = new TreeMap(descrMap).entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			info.append("<h3>" + e.getKey() + "</h3>" + e.getValue());
		}
		info.append("</html>");
		return info.toString();
	}

	public String toString() {
		// Falls back to the creating id when there is no name.
		return (name == null || name.equals("")) ? id : name;
	}

	public boolean equals(Object o) {
		if (!(o instanceof BioEntity))
			return false;
		BioEntity be = (BioEntity) o;
		// String.valueOf lets two null species compare equal. Storing Ensembl ids changes key(),
		// and with it equality and hashCode, so an entity held in a HashMap or HashSet must not
		// get them while stored there.
		return String.valueOf(species).equals(String.valueOf(be.species)) && key().equals(be.key());
	}

	public int hashCode() {
		// Built from the same two parts as equals, so equal entities hash alike.
		return String.valueOf(species).hashCode() * 31 + key().hashCode();
	}

	/** The Ensembl id, else the given id. */
	private String key() {
		String ens = getId("ensembl");
		return ens.equals("") ? idType + ":" + id : ens;
	}

	// ---- data of the per-gene submodels ----

	/** The mean of the delimited motif score rows of this entity (MOTIF_DB_*); null when none. */
	public VectorRepresentation getMotifProfile() {
		// The key is stored even when profile stays null, so a missing or failing lookup is not
		// retried.
		if (!fetched.containsKey("motif")) {
			VectorRepresentation profile = null;
			try {
				String[][] rows = query(GlobalProperties.getMotifDbDriver(), GlobalProperties.getMotifDbUrl(),
						GlobalProperties.getMotifDbUser(), GlobalProperties.getMotifDbPassword(),
						GlobalProperties.getMotifDbSelect(), GlobalProperties.getMotifDbIdType());
				String delim = GlobalProperties.getMotifDbDelimiter();
				if (rows != null && rows.length > 0) {
					// The length comes from the first row's second column. Later rows with fewer
					// numbers add nothing to the remaining elements, extra numbers are ignored,
					// and every element is divided by the row count. E.g. rows holding 1 and 2,
					// and 3 and 4, give [2, 3].
					double[] sum = new double[new StringTokenizer(rows[0][1], delim).countTokens()];
					for (int i = 0; i < rows.length; i++) {
						StringTokenizer tok = new StringTokenizer(rows[i][1], delim);
						for (int j = 0; j < sum.length && tok.hasMoreTokens(); j++)
							sum[j] += Double.parseDouble(tok.nextToken());
					}
					for (int j = 0; j < sum.length; j++)
						sum[j] /= rows.length;
					profile = new VectorRepresentation(sum);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			fetched.put("motif", profile);
		}
		return (VectorRepresentation) fetched.get("motif");
	}

	/** The motif profile of the motif database of MOTIF_DB_*, as getMotifProfile. */
	public VectorRepresentation getProxMotifProfile() {
		return getMotifProfile();
	}

	/**
	 * The best percent identity (over 100) of an ortholog in each species of AVAILABLE_ORTHOS,
	 * 0 where there is none, from the table ortholog(ens, species, perc_id) of the Compara
	 * database (COMPARA_URL with the Mart's driver and user). Null when no species has one.
	 */
	public VectorRepresentation getPhyloProfile() {
		if (!fetched.containsKey("phylo")) {
			VectorRepresentation profile = null;
			try {
				String[] orthos = GlobalProperties.getAvailableOrthos();
				// The column ens is not in parentheses, so only the literal (ens) is replaced by
				// this entity's quoted Ensembl ids.
				String[][] rows = query(GlobalProperties.getMartDbDriver(), GlobalProperties.getComparaUrl(),
						GlobalProperties.getMartUser(), GlobalProperties.getMartPassword(),
						"select species, max(perc_id) from ortholog where ens in (ens) group by species", "ensembl");
				if (rows != null && rows.length > 0) {
					double[] elems = new double[orthos.length];
					for (int i = 0; i < rows.length; i++)
						for (int j = 0; j < orthos.length; j++)
							if (orthos[j].trim().equals(rows[i][0]))
								elems[j] = Double.parseDouble(rows[i][1]) / 100;
					profile = new VectorRepresentation(elems);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			fetched.put("phylo", profile);
		}
		return (VectorRepresentation) fetched.get("phylo");
	}

	/** The sparse text profile of the SOAP text operation (TXT_* settings); null when none. */
	public VectorRepresentation getTextProfile() {
		if (!fetched.containsKey("text")) {
			VectorRepresentation profile = null;
			try {
				Vector geneList = new Vector();
				// The ids of the TXT id type are passed under the type "locuslink" whatever that
				// setting is.
				StringTokenizer tok = new StringTokenizer(getId(GlobalProperties.getTxtIdType()), "|");
				while (tok.hasMoreTokens())
					geneList.add(tok.nextToken());
				if (!geneList.isEmpty()) {
					DocTermVector dtv = SOAPClient.runTXTGate(species, geneList, "locuslink", GlobalProperties.getTxtCorpus(),
							GlobalProperties.getTxtDomVoc(), GlobalProperties.getTxtWeighting());
					// An empty term list counts as no profile.
					if (dtv != null && dtv.getWordIdsByWeight().length > 0)
						profile = new VectorRepresentation(dtv.getWordIdsByWeight(), dtv.getWordWeightsByWeight());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			fetched.put("text", profile);
		}
		return (VectorRepresentation) fetched.get("text");
	}

	/**
	 * The partners of this entity's refseq ids in bind_human, a new Vector on each call (the
	 * submodels add to it); empty when it has none.
	 */
	public Vector getBINDInteractions() {
		return interactions("bind", "bind_human", "refseq");
	}

	/** The partners of this entity's DIP_DB_IDTYPE ids in dip_human, as getBINDInteractions. */
	public Vector getDIPInteractions() {
		String type = "swissprot";
		try {
			// If reading the setting fails, "swissprot" is kept.
			type = GlobalProperties.getDIPDbIdType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interactions("dip", "dip_human", type);
	}

	private Vector interactions(String key, String table, String type) {
		if (!fetched.containsKey(key)) {
			Vector partners = new Vector();
			try {
				// Both the BIND and DIP tables are read with the DIP database settings. The two
				// selects find pairs with this entity on either side; e.g. rows (X, P) and (Q, X)
				// give partners P then Q, and a pair listed both ways adds its partner once.
				String[][] to = query(GlobalProperties.getDIPDbDriver(), GlobalProperties.getDIPDbUrl(),
						GlobalProperties.getDIPDbUser(), GlobalProperties.getDIPDbPassword(),
						"select Aacc, Bacc from " + table + " where Aacc in (ens) and Bacc not in ('NA')", type);
				String[][] from = query(GlobalProperties.getDIPDbDriver(), GlobalProperties.getDIPDbUrl(),
						GlobalProperties.getDIPDbUser(), GlobalProperties.getDIPDbPassword(),
						"select Bacc, Aacc from " + table + " where Bacc in (ens) and Aacc not in ('NA')", type);
				String[][][] both = { to, from };
				for (int b = 0; b < both.length; b++)
					for (int i = 0; both[b] != null && i < both[b].length; i++)
						if (both[b][i].length > 1 && !partners.contains(both[b][i][1]))
							partners.add(both[b][i][1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			fetched.put(key, partners);
		}
		// Callers get a copy, so what the submodels add never reaches the cached list.
		return new Vector((Vector) fetched.get(key));
	}
}
