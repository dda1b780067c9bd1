/*
 * Stand-in for the outside "distributions" library that no registry serves: only the
 * constructor and getCDF(double) that the project calls, computed by commons-math3.
 */
package distributions;

public class BetaDistribution {

	private final org.apache.commons.math3.distribution.RealDistribution dist;

	public BetaDistribution(double alpha, double beta) {
		dist = new org.apache.commons.math3.distribution.BetaDistribution(alpha, beta);
	}

	public double getCDF(double x) {
		return dist.cumulativeProbability(x);
	}
}
