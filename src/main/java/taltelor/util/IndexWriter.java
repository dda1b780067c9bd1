/*
 * Exports document term vectors as a sparse text matrix. writeToFile fetches one DocTermVector per
 * id from the TalteLorImpl built in the constructor, gathers every word id seen into allIds, and
 * writes one tab-separated row, column, weight line per term present. getDTVfromResultSet
 * separately rebuilds a normalized vector from the first row of a query result. main reads ids
 * from a tab-separated file and drives writeToFile.
 */
package taltelor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import taltelor.rmi.TalteLorImpl;

public class IndexWriter {

	private TalteLorImpl impl;
	/**
	 * Never cleared, so it accumulates across calls to writeToFile and the column range scanned
	 * grows with every id set this object has processed.
	 */
	private Set allIds = new HashSet();
	
	public IndexWriter() {
		try {
			impl = new TalteLorImpl();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
	
	public void writeToFile(Vector ids, File f) throws Exception {
		PrintWriter out = new PrintWriter(new FileOutputStream(f));
		DocTermVector entry;
		Map entries = new HashMap();
		String id, maxTrmIdStr = "";
		int maxTrmId, wId, wIdx;
		int ind = 0;
		
		// calculate the entries
		
		for (Iterator i = ids.iterator(); i.hasNext();) {
			id = (String) i.next();
			entry = impl.getEntryFromIndexTable("", "ll", id, "medline", "go", "idf");
			entries.put(id, entry);
			if (entry != null) allIds.addAll(Utils.arrayToVector(entry.getWordIds()));
		}
		
		// figure out the maximum id (we assume they are sequentially numbered)
		
		for (Iterator i = allIds.iterator(); i.hasNext();) {
			id = i.next().toString();
			// Compares through parseInt rather than as strings, so for ids 9 and 10 the maximum is
			// 10, not 9.
			if (maxTrmIdStr.equals("") || Integer.parseInt(id) > Integer.parseInt(maxTrmIdStr)) maxTrmIdStr = id;
		}
		maxTrmId = Integer.parseInt(maxTrmIdStr);
		
		// print the entries
		
		for (Iterator i = ids.iterator(); i.hasNext(); ) {
			// Advanced before the null check, so a document without an entry leaves an empty row
			// and later rows keep their 1-based position in ids.
			ind++;
			id = (String) i.next();
			entry = (DocTermVector) entries.get(id);
			// diagnostics
			System.out.println("Printing entry " + id);
			if (entry != null) {
				// Scanning every column from 0 to the maximum writes each row's terms in ascending
				// word id order, whatever order the entry stores them in.
				for (wId = 0; wId <= maxTrmId; wId++) {
					wIdx = entry.indexOfId(wId);
					if (wIdx != -1) {
						out.print(ind);
						out.print("\t");
						out.print(wId);
						out.print("\t");
						out.print(entry.getWordWeightAt(wIdx));
						out.println();
					}
				}
			}
		}
		out.close();
	}
	
	public DocTermVector getDTVfromResultSet(ResultSet rs) throws SQLException {
		DocTermVector ret = null;
		try {
			// Only the first row is read; the id and weight blobs decode into parallel arrays, and
			// any failure is printed and yields null while the result set is still closed.
			if (rs.first()) {
				TypedBlob idBlob = new TypedBlob(rs.getBlob("ix.word_ids"));
				int[] ids = idBlob.toIntArray();
				TypedBlob weightBlob = new TypedBlob(rs.getBlob("ix.word_weights"));
				double[] ws = weightBlob.toDoubleArray();
				ret = new DocTermVector(ids, ws);
				ret.normalize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			rs.close();
			return ret;
		}
	}

	public static void main(String[] args) throws Exception{
		IndexWriter iw = new IndexWriter();
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File("/home/analyst/tensors/homol_maps/hs_mm_rn_homologues_ll")));
			Vector ids = new Vector();
			String s = br.readLine(); StringTokenizer st;
			while (s != null) {
				st = new StringTokenizer(s, "\t");
				// The first two tab-separated fields are skipped and the third is taken as the id;
				// a line with fewer than three fields throws NoSuchElementException.
				st.nextToken();
				st.nextToken();
				ids.add(st.nextToken());
				s = br.readLine();
			}
			iw.writeToFile(ids, new File("/home/analyst/tensors/text/hs-mm-rn/rn_text_profiles_sparse"));
		} finally {
			// The TalteLorImpl constructor exported impl for RMI, which would keep the JVM running,
			// after a failure too.
			UnicastRemoteObject.unexportObject(iw.impl, true);
		}
	}
	
}
