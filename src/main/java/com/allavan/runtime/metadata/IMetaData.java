/*
 * Base of every metadata interface here; it adds no methods and makes each implementation
 * Serializable and Cloneable.
 */
package com.allavan.runtime.metadata;

import java.io.Serializable;

public interface IMetaData extends Serializable, Cloneable {
}
