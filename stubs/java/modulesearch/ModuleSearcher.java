/*
 * Stand-in for the outside tool modulesearch.ModuleSearcher that crm.CrmImpl.modSearch runs:
 *   java -classpath <modulesearch_classpath> modulesearch.ModuleSearcher -f REGIONS.gff -n N -s W
 *        -o OUT.gff -g -z 20 -c MATRICES
 * Finds the N motifs of the matrix library (MATRICES: one motif name a line, # comments) that
 * co-occur most often within W base pairs over the regions of the GFF that
 * stubs/scripts/getRegionsFromDb.pl writes, and prints them as its last line, "[M1, M2, M3]".
 * A set of motifs scores, per region, the most of its motifs found together in one window of W bp;
 * the best sum over the regions wins, the first in name order among equals. -o, -g and -z are
 * read and not used. ModuleScanner scores regions for a module with the same windows.
 */
package modulesearch;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ModuleSearcher {

	/** A region of the GFF: its gene and its motif sites. */
	static class Region {
		String gene;
		List<String> motifs = new ArrayList<String>();
		List<int[]> places = new ArrayList<int[]>();

		/** The motifs found together in each window of w bp that starts at a site. */
		List<Set<String>> windows(int w) {
			List<Set<String>> all = new ArrayList<Set<String>>();
			for (int[] a : places) {
				Set<String> in = new TreeSet<String>();
				for (int i = 0; i < places.size(); i++) {
					if (places.get(i)[0] >= a[0] && places.get(i)[1] <= a[0] + w) {
						in.add(motifs.get(i));
					}
				}
				all.add(in);
			}
			return all;
		}

		/** The most motifs of the module found in one window of w bp. */
		int hits(List<String> module, int w) {
			int best = 0;
			for (Set<String> in : windows(w)) {
				int n = 0;
				for (String m : module) {
					if (in.contains(m)) {
						n++;
					}
				}
				best = Math.max(best, n);
			}
			return best;
		}
	}

	/** Options "-x value" and flags "-x"; other arguments are left out. */
	static Map<String, String> options(String[] args) {
		Map<String, String> o = new HashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].matches("-\\w")) {
				boolean value = i + 1 < args.length && !args[i + 1].startsWith("-");
				o.put(args[i].substring(1), value ? args[++i] : "");
			}
		}
		return o;
	}

	/** The regions of a GFF by name, keeping the sites whose motif is in the library (all when null). */
	static Map<String, Region> regions(String gff, Set<String> library) throws IOException {
		Map<String, Region> regions = new LinkedHashMap<String, Region>();
		BufferedReader in = new BufferedReader(new FileReader(gff));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] f = line.split("\t");
			if (f.length < 9 || line.startsWith("#")) {
				continue;
			}
			Region r = regions.get(f[0]);
			if (r == null) {
				r = new Region();
				r.gene = f[8].replaceFirst(".*gene_id=([^;\\s]*).*", "$1");
				regions.put(f[0], r);
			}
			if (!f[2].equals("region") && (library == null || library.contains(f[2]))) {
				r.motifs.add(f[2]);
				r.places.add(new int[] { Integer.parseInt(f[3]), Integer.parseInt(f[4]) });
			}
		}
		in.close();
		return regions;
	}

	static Set<String> library(String file) throws IOException {
		Set<String> names = new TreeSet<String>();
		BufferedReader in = new BufferedReader(new FileReader(file));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				names.add(line.split("\\s+")[0]);
			}
		}
		in.close();
		return names;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> o = options(args);
		int n = Integer.parseInt(o.get("n"));
		int w = Integer.parseInt(o.get("s"));
		Map<String, Region> regions = regions(o.get("f"), library(o.get("c")));
		Set<String> found = new TreeSet<String>();
		for (Region r : regions.values()) {
			found.addAll(r.motifs);
		}
		List<String> motifs = new ArrayList<String>(found);
		n = Math.min(n, motifs.size());
		if (regions.isEmpty() || n == 0) {
			System.err.println("no motif sites in " + o.get("f"));
			return;
		}
		// every n-subset of the motifs, in name order
		int[] pick = new int[n];
		for (int i = 0; i < n; i++) {
			pick[i] = i;
		}
		List<String> best = null;
		int bestScore = -1;
		while (true) {
			List<String> module = new ArrayList<String>();
			for (int i : pick) {
				module.add(motifs.get(i));
			}
			int score = 0;
			for (Region r : regions.values()) {
				score += r.hits(module, w);
			}
			if (score > bestScore) {
				bestScore = score;
				best = module;
			}
			int i = n - 1;
			while (i >= 0 && pick[i] == motifs.size() - n + i) {
				i--;
			}
			if (i < 0) {
				break;
			}
			pick[i]++;
			for (int j = i + 1; j < n; j++) {
				pick[j] = pick[j - 1] + 1;
			}
		}
		System.out.println(regions.size() + " regions, " + motifs.size() + " motifs, best module found "
				+ bestScore + " times");
		System.out.println(best);
	}
}
