/*
 * Stand-in for the outside "distributions" library that no registry serves: only the
 * constructor and getCDF(double) that the project calls, computed by commons-math3.
 */
package distributions;

public class NormalDistribution {

	private final org.apache.commons.math3.distribution.RealDistribution dist;

	public NormalDistribution(double mu, double sigma) {
		dist = new org.apache.commons.math3.distribution.NormalDistribution(mu, sigma);
	}

	public double getCDF(double x) {
		return dist.cumulativeProbability(x);
	}
}
