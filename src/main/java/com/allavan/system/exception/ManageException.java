/*
 * Common parent for the management exceptions, passing either nothing or a cause on to
 * SystemServiceException.
 */
package com.allavan.system.exception;

/**
 * <code>ManageException</code>
 * @see MBeanRegisterException
 * @see MBeanUnregisterException
 */
public class ManageException extends SystemServiceException {
	
	private static final long serialVersionUID = 640144918993596351L;
	
	public ManageException() {
		super();
	}

	public ManageException(Throwable e) {
		super(e);
	}

}
