/*
 * Subclass of ServiceNotFindException with the same two constructors, so a handler written for the
 * parent type still catches it.
 */
package com.allavan.access.client.exception;

/**
 * 找不到服务
 */
public class ServiceNotFoundException extends ServiceNotFindException {

	private static final long serialVersionUID = 1L;

	public ServiceNotFoundException( String message ) {
		super( message );
	}

	public ServiceNotFoundException( String msg, Throwable cause ) {
		super( msg, cause );
	}
}
