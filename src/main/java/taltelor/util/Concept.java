package taltelor.util;

import java.io.Serializable;

/**
 * Base class of the things a profile can describe, such as a Gene.
 */
public class Concept implements Serializable {
}
