package com.allavan.access.client;

/**
 * Calls an operation of a located service by name.
 */
public interface IServiceCaller {

	Object[] invoke(String operationName, Object[] params) throws Throwable;
}
