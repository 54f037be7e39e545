package com.allavan.access.client.mbean;

import java.io.Serializable;

/**
 * One registered service: its name ("app$service"), invoke type ("service" or "biz"), where it is
 * reached (protocol, host, port, web context) and its global id in the registry.
 */
public class ServiceEndpoint implements Serializable {

	private static final long serialVersionUID = 1L;

	/** protocol of a service of this application, called in the same VM */
	public static final String LOCAL = "local";

	/** protocol of a service of another server, called over HTTP */
	public static final String HTTP = "http";

	private String globalId;

	private String serviceName;

	private String invokeType;

	private String host;

	private String protocol;

	private String port;

	private String context;

	public ServiceEndpoint() {
	}

	public ServiceEndpoint(String host, String protocol) {
		this.host = host;
		this.protocol = protocol;
	}

	public String getGlobalId() {
		return globalId;
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getInvokeType() {
		return invokeType;
	}

	public void setInvokeType(String invokeType) {
		this.invokeType = invokeType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String toString() {
		return serviceName + "[" + invokeType + "] " + protocol + "://" + host + ":" + port + context;
	}
}
