/*
 * Utility routines: main creates an instance and runs a database connection check, while two
 * static helpers turn an array of values into a q-value and map that q-value to a p-value through
 * a distribution chosen by a count.
 */
package selbeto.util;

import distributions.BetaDistribution;
import distributions.GammaDistribution;

import java.sql.Connection;
import java.sql.DriverManager;

public class Tests {
	public static void main(String args[]) throws Exception {
		Tests test = new Tests();

		test.queryEnsembl();

	}

	/**
	 * Builds w by a recurrence that fills w[k] from w[0..k-1] while reading r from its end, and
	 * returns w[d]; for r = {0.5, 0.5}, w[1] = 0.5 and w[2] = 2*0.5*0.5 - 0.5*0.5 = 0.25.
	 */
	public static double calculateQint(double r[]) {
		int d = r.length;
		double qint = Double.NaN;
		if (d == 0) {
			// no changes
			qint = 1.0;
		} else {
			double[] w = new double[d + 1];
			w[0] = 1;
			w[1] = r[d - 1];
			for (int k = 2; k <= d; k++) {
				w[k] = 0;
				double f = -1;
				for (int j = 0; j <= k - 1; j++) {
					f = -(f * (k - j) * r[d - k]) / (j + 1);
					w[k] += w[k - j - 1] * f;
				}
			}
			qint = w[d];
		}
		return qint;
	}

	/**
	 * An n of 1 returns qval unchanged, 2 to 5 use a beta CDF, 6 to 10 a gamma CDF, and every
	 * larger n shares one gamma fit; an n below 1 leaves the result NaN.
	 */
	public static double calculatePval(double qval, int n) {
		double pval = Double.NaN;
		if (n == 1) {
			pval = qval;
		} else if (n == 2) {
			BetaDistribution bdist = new BetaDistribution(0.79653002481078,
					1.5798674007454);
			pval = bdist.getCDF(qval);
		} else if (n == 3) {
			BetaDistribution bdist = new BetaDistribution(0.691355214705,
					2.04414351479503);
			pval = bdist.getCDF(qval);
		} else if (n == 4) {
			BetaDistribution bdist = new BetaDistribution(0.62379197205407,
					2.44730290245214);
			pval = bdist.getCDF(qval);
		} else if (n == 5) {
			BetaDistribution bdist = new BetaDistribution(0.57888224905636,
					2.8325115653511);
			pval = bdist.getCDF(qval);
		} else if (n == 6) {
			GammaDistribution gdist = new GammaDistribution(0.62098125157483,
					0.22992139709196);
			pval = gdist.getCDF(qval);
		} else if (n == 7) {
			GammaDistribution gdist = new GammaDistribution(0.57964971980432,
					0.21532983825994);
			pval = gdist.getCDF(qval);
		} else if (n == 8) {
			GammaDistribution gdist = new GammaDistribution(0.54880289789296,
					0.20236183039798);
			pval = gdist.getCDF(qval);
		} else if (n == 9) {
			GammaDistribution gdist = new GammaDistribution(0.52506397295242,
					0.19057027758607);
			pval = gdist.getCDF(qval);
		} else if (n == 10) {
			GammaDistribution gdist = new GammaDistribution(0.50360048268366,
					0.18060138472995);
			pval = gdist.getCDF(qval);
		} else if (n > 10) {
			GammaDistribution gdist = new GammaDistribution(0.504778, 0.180537);
			pval = gdist.getCDF(qval);
		}
		return pval;
	}



	public void queryEnsembl() throws Exception {
		// Loads the JDBC driver by name, then opens a connection and closes it at once; the host
		// comes from the ensembl.host system property, and connection attempts wait at most 10
		// seconds.
		Class.forName("com.mysql.jdbc.Driver").newInstance();
		DriverManager.setLoginTimeout(10);

		// Get a connection

		Connection conn = DriverManager
				.getConnection(
						"jdbc:mysql://" + System.getProperty("ensembl.host", "db.example") + "/ensembl_mart_30",
						"anonymous", "");

		
		

		
		conn.close();

	}

}
