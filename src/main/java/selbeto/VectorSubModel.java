package selbeto;

import selbeto.util.VectorRepresentation;

import distributions.NormalDistribution;

/**
 *
 * This abstract class is meant to lessen the coding for submodels that
 * for every entity in the set compute a real value and that use a normal distribution
 * to score
 */
public abstract class VectorSubModel extends GeneralSubModel {

	/**
	 * Stays null until a subclass calls setProfile.
	 */
	private VectorRepresentation profile;

   public VectorSubModel(Model m) throws Exception {
       super(m);
   }

   protected void setProfile(VectorRepresentation prof) {
		profile = prof;
	}
   
   public VectorRepresentation getProfile() {
	   return profile;
   }
   
   protected abstract void init() throws Exception;

   public abstract double scoreEntity(BioEntity entity);

   /**
    * The mu and sigma params must both be present and must be Double. If either is missing an
    * exception is thrown, and any other type fails the cast.
    */
   public NormalDistribution getNormDist() throws Exception {
	if (getParams().get("mu") != null &&
		getParams().get("sigma") != null) {
		double mu = ((Double) getParams().get("mu")).doubleValue();
		double sigma = ((Double) getParams().get("sigma")).doubleValue();

		return new NormalDistribution(mu,sigma);
	} else {
		throw new Exception("No normal distribution specified!");
	}
   }

}
