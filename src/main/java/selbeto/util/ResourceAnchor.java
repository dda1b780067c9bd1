package selbeto.util;

/**
 * The class <code>ResourceAnchor</code> is an empty class used as an anchor point for retrieving resources in the <code>selbeto.util</code> package.
 *
 */

public class ResourceAnchor{  
}
