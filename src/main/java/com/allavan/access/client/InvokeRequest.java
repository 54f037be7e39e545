/*
 * Stores named request parameters in a HashMap: names are unordered, and null names and values are
 * accepted.
 */
package com.allavan.access.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The request half of a MessageContext: named parameters.
 */
public class InvokeRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * A repeated name replaces the earlier value.
	 */
	public void addParam(String name, Object value) {
		params.put(name, value);
	}

	public Object getParam(String name) {
		return params.get(name);
	}
}
