package com.allavan.ext.sca.host;

/**
 * Invokes an operation of an SCA service by name.
 */
public interface IServiceInvoker {

	Object[] invoke(String operationName, Object[] params) throws Throwable;
}
