package com.allavan.ext.access.client;

import com.allavan.access.client.mbean.ServiceEndpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * The services of a service file, by name and invoke type.
 */
public class ServiceEndpointsConfig {

	private Map<String, ServiceEndpoint> endpoints = new HashMap<String, ServiceEndpoint>();

	public void addEndpoint(ServiceEndpoint endpoint) {
		endpoints.put(endpoint.getServiceName() + "|" + endpoint.getInvokeType(), endpoint);
	}

	public ServiceEndpoint getEndpoint(String name, String type) {
		return endpoints.get(name + "|" + type);
	}
}
