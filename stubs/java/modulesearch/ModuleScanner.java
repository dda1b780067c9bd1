/*
 * Stand-in for the outside tool modulesearch.ModuleScanner that crm.CrmImpl.modScan runs:
 *   java -classpath <modulesearch_classpath> modulesearch.ModuleScanner -i "\"[M1,M2,M3]\"" -s W
 *        -o OUT -g OUT.gff -r OUT.reg -b REGIONS.gff
 * Scores each region of the GFF that stubs/scripts/getRegionsFromDb.pl writes for the module:
 * the fraction of the module's motifs found together in one window of W bp (see ModuleSearcher);
 * prints "region<TAB>gene<TAB>score" per region. -o, -g and -r are read and not used.
 */
package modulesearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModuleScanner {

	public static void main(String[] args) throws IOException {
		Map<String, String> o = ModuleSearcher.options(args);
		List<String> module = new ArrayList<String>();
		for (String m : o.get("i").replaceAll("[\"\\[\\]]", "").split(",")) {
			if (m.trim().length() > 0) {
				module.add(m.trim());
			}
		}
		int w = Integer.parseInt(o.get("s"));
		Map<String, ModuleSearcher.Region> regions = ModuleSearcher.regions(o.get("b"), null);
		for (Map.Entry<String, ModuleSearcher.Region> e : regions.entrySet()) {
			double score = module.isEmpty() ? 0 : (double) e.getValue().hits(module, w) / module.size();
			System.out.println(e.getKey() + "\t" + e.getValue().gene + "\t" + score);
		}
	}
}
