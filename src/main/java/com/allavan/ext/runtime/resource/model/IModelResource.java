package com.allavan.ext.runtime.resource.model;

import java.io.Serializable;

/**
 * A resource (file) inside a contribution.
 */
public interface IModelResource extends Serializable {

	/**
	 * @return the absolute path of the file.
	 */
	public String getLocation();
}
