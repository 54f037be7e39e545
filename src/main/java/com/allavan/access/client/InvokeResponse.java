package com.allavan.access.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The response half of a MessageContext: named results, "result" or "exception" for a call.
 */
public class InvokeResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> results = new HashMap<String, Object>();

	public void setResult(String name, Object value) {
		results.put(name, value);
	}

	public Object getResult(String name) {
		return results.get(name);
	}
}
