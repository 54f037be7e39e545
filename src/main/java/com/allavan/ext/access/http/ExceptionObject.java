/*
 * Holds a request's failure together with the URL it occurred on, both fixed at construction.
 */
package com.allavan.ext.access.http;

import java.io.Serializable;

/**
 * The failure of a request, handed to IProcessor.processException for the error page.
 */
public class ExceptionObject implements Serializable {

	private static final long serialVersionUID = 1934016628720337105L;

	private final Throwable exception;

	private final String requestUrl;

	public ExceptionObject(Throwable exception, String requestUrl) {
		this.exception = exception;
		this.requestUrl = requestUrl;
	}

	public Throwable getException() {
		return exception;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * Null when no exception was given, otherwise the exception's own message, which may itself be
	 * null.
	 */
	public String getMessage() {
		return exception == null ? null : exception.getMessage();
	}
}
