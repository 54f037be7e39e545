package com.allavan.system.utility.exception;

/**
 * A failure to write an XML document.
 */
public class XmlUtilException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlUtilException(String message, Throwable cause) {
		super(message, cause);
	}
}
