/*
 * Checked exception for a service that cannot be found, carrying a message and an optional cause;
 * because ServiceNotFoundException extends it, catching this type also catches that one.
 */
package com.allavan.access.client.exception;

/**
 * 找不到服务
 * @see com.allavan.access.client.exception.ServiceNotFoundException
 */
public class ServiceNotFindException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceNotFindException( String message ) {
		super( message );
	}

	public ServiceNotFindException( String msg, Throwable cause ) {
		super( msg, cause );
	}
}
