package com.allavan.access.client.impl;

import com.allavan.access.client.exception.ServiceNotFoundException;
import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.ext.access.client.ServiceRegistry;
import com.allavan.ext.runtime.resource.RuntimeHelper.ServiceLocateMode;

/**
 * The endpoint of a service that no service file names, by the runtime's locate mode.
 */
public class ServiceEndpointFactory {

	public ServiceEndpoint createEndpoint(ServiceLocateMode mode, String name, String type)
			throws ServiceNotFoundException {
		if (mode == ServiceLocateMode.REGISTRY) {
			return ServiceRegistry.getInstance().getServiceContext(name, type);
		}
		ServiceEndpoint endpoint = new ServiceEndpoint(null, ServiceEndpoint.LOCAL);
		endpoint.setServiceName(name);
		endpoint.setInvokeType(type);
		return endpoint;
	}
}
