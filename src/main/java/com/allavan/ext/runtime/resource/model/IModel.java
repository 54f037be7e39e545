package com.allavan.ext.runtime.resource.model;

import java.io.Serializable;

/**
 * A model read from a resource of a contribution.
 */
public interface IModel extends Serializable {

	/**
	 * @return the model's URI: the target namespace of its file, else its name.
	 */
	public String getURI();

	public IModelResource getResource();
}
