package com.allavan.access.client;

/**
 * The type of the service proxy that ServiceContext.locateServiceCall returns.
 */
public interface IServiceCaller {
}
