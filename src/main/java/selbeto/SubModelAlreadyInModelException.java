/*
 * Exception whose message joins a submodel's unique name, its meta info in brackets, and "already
 * in model".
 */
package selbeto;

public class SubModelAlreadyInModelException extends Exception {
	public SubModelAlreadyInModelException(SubModel subModel) {
		super(subModel.getUniqueName() + "[" + subModel.getMetaInfo() + "]" + " already in model");
	}
}
