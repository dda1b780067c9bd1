/*
 * Exception whose message names the class and meta-info of two submodels, in the form
 * class[metaInfo] can not be compared with class[metaInfo].
 */
package selbeto;

/**
 * Indicates that the combined scoring methods are called for submodels that
 * do not have the same metainfo.
 *
 */
public class IncomparableSubModelsException extends Exception {
    /**
     * Constructs an <code>IncomparableSubModelsException</code> with a detail
     * message.
     *
     * @param sv1 the firts SubModel
     * @param sv2 the second SubModel
     */
    public IncomparableSubModelsException(SubModel sv1, SubModel sv2) {
        // Both submodels are dereferenced here, so neither may be null.
        super(sv1.getClass() + 
        	"[" + sv1.getMetaInfo() + "]" + 
        	" can not be compared with " + 
        	sv2.getClass() + 
        	"[" + sv2.getMetaInfo() + "]");
    }
}
