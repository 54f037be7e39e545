package com.allavan.ext.runtime.resource.model;

/**
 * A file of a contribution, named by its path.
 */
public class ModelResource implements IModelResource {

	private static final long serialVersionUID = 1L;

	private String location;

	public ModelResource(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}
}
