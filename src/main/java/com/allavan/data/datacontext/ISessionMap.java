package com.allavan.data.datacontext;

/**
 * The session data of the current request; its root object is the underlying session (an
 * HttpSession for web requests).
 */
public interface ISessionMap {

	public Object getRootObject();
}
