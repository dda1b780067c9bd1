/*
 * Stateless helpers: a tolerant comparison of doubles, a chi-square tail probability, HTML and
 * text rendering of term weights and vectors, an image writer, a parser of tab-separated tables,
 * and a list-file loader. The loader builds a BioEntitySet by calling addAllIds and addDiseaseProb
 * on each gene.
 */
package selbeto.util;

import selbeto.BioEntity;
import selbeto.BioEntitySet;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

import distributions.ChiSquareDistribution;

import taltelor.util.DocTermVector;

/**
 * Static helpers used across selbeto.
 */
public class Tools {

	/**
	 * True when a and b differ by less than eps, or are both NaN.
	 */
	public static boolean compare(double a, double b, double eps) {
		// NaN needs its own case because every comparison involving NaN is false.
		if (Double.isNaN(a) || Double.isNaN(b))
			return Double.isNaN(a) && Double.isNaN(b);
		// Testing equality first catches two equal infinities, whose difference would be NaN and
		// fail the eps test. Example: 1.0 and 1.05 with eps 0.1 are equal.
		if (a == b)
			return true;
		return Math.abs(a - b) < eps;
	}

	/**
	 * The upper tail P(X >= x) of a chi-square distribution with df degrees of freedom.
	 */
	public static double chiSquarePvalue(int df, double x) {
		// The whole chi-square mass lies at or above 0, so the tail is 1 and no distribution is
		// built.
		if (x <= 0)
			return 1.0;
		return 1.0 - new ChiSquareDistribution(df).getCDF(x);
	}

	/**
	 * An HTML table of the at most maxTerms heaviest terms of a text vector.
	 */
	public static String docTerm2HTML(DocTermVector dtv, int maxTerms) {
		String[] terms = dtv.getTermsByWeight();
		double[] weights = dtv.getWordWeightsByWeight();
		StringBuffer html = new StringBuffer("<table border=1 cellpadding=1 cellspacing=0><tr><th>Term</th><th>Weight</th></tr>");
		// A maxTerms of 0 or less produces only the header row.
		int n = Math.min(maxTerms, weights.length);
		for (int i = 0; i < n; i++) {
			// A term with no name is shown by its numeric word id at the same rank.
			String term = (terms == null || terms[i] == null) ? "" + dtv.getWordIdsByWeight()[i] : terms[i];
			html.append("<tr><td>" + term + "</td><td>" + weights[i] + "</td></tr>");
		}
		html.append("</table>");
		return html.toString();
	}

	/**
	 * Writes an image in the given format ("jpg", "png", "tiff", ...) to path.
	 */
	public static void writeImgToFile(BufferedImage img, String path, String format) throws Exception {
		BufferedImage out = img;
		// jpg has no alpha channel
		if (format.equals("jpg") && img.getColorModel().hasAlpha()) {
			out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			out.getGraphics().drawImage(img, 0, 0, null);
		}
		// ImageIO.write returns false when no writer exists for the format, and that case is
		// raised as an exception.
		if (!ImageIO.write(out, format, new File(path)))
			throw new Exception("No image writer for format " + format);
	}

	/**
	 * Reads one id per line (blank lines skipped) and loads each gene with all its ids and its
	 * disease probability. A gene that fails to load (e.g. an id the Mart does not know) is
	 * reported and left out, as the GUI's list loading does.
	 */
	public static BioEntitySet createBeSetFromListFile(String path, String species, String idType) throws Exception {
		BioEntitySet set = new BioEntitySet();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			// Trimming keeps surrounding spaces out of the id that is queried, and lines of only
			// spaces are skipped too.
			String id = line.trim();
			if (id.equals(""))
				continue;
			BioEntity be = new BioEntity(species, "", idType, id, null);
			// Each gene is caught on its own and the load goes on. Because add comes last, a
			// failure in addDiseaseProb also leaves that gene out.
			try {
				be.addAllIds(idType);
				be.addDiseaseProb();
				set.add(be);
			} catch (Exception e) {
				System.out.println("Could not load " + id + ": " + e);
			}
		}
		reader.close();
		return set;
	}

	/**
	 * The elements of v, one per line.
	 */
	public static String vector1DToString(Vector v) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			result.append(String.valueOf(v.get(i)));
			// There is no trailing newline, and an empty vector gives "".
			if (i < v.size() - 1)
				result.append("\n");
		}
		return result.toString();
	}

	/**
	 * Rows split on "\n", cells on "\t". null stays null.
	 */
	public static String[][] stringToArray2D(String s) {
		if (s == null)
			return null;
		// Without this check, "" would split into one row holding one empty cell.
		if (s.equals(""))
			return new String[0][];
		String[] rows = s.split("\n");
		String[][] result = new String[rows.length][];
		for (int i = 0; i < rows.length; i++)
			result[i] = rows[i].split("\t", -1);
		return result;
	}
}
