/*
 * Stand-in for the outside "distributions" library that no registry serves: only the
 * constructor and getCDF(double) that the project calls, computed by commons-math3.
 */
package distributions;

public class ChiSquareDistribution {

	private final org.apache.commons.math3.distribution.RealDistribution dist;

	public ChiSquareDistribution(int degreesOfFreedom) {
		dist = new org.apache.commons.math3.distribution.ChiSquaredDistribution(degreesOfFreedom);
	}

	public double getCDF(double x) {
		return x == Double.POSITIVE_INFINITY ? 1 : dist.cumulativeProbability(x);
	}
}
