/*
 * Submodel named after its class whose init does nothing and whose scoreEntity always returns 0.
 */
package selbeto;

public class TestSubModel extends GeneralSubModel {

	public TestSubModel(Model m) throws Exception {
		super(m);
		this.setUniqueName(this.getClass().getName());
	}

	protected void init() {
		
	}
	
	public double scoreEntity(BioEntity entity) {
		return 0;
	}

}
