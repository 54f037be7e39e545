package com.allavan.ext.runtime.resource.model;

/**
 * A model: its URI and the resource it was read from.
 */
public class Model implements IModel {

	private static final long serialVersionUID = 1L;

	private String uri;

	private IModelResource resource;

	public Model(String uri, IModelResource resource) {
		this.uri = uri;
		this.resource = resource;
	}

	public String getURI() {
		return uri;
	}

	public IModelResource getResource() {
		return resource;
	}
}
