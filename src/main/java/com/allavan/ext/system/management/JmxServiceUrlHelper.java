package com.allavan.ext.system.management;

/**
 * Builds the JMX service URL text shared by the connector server and its clients.
 */
public class JmxServiceUrlHelper {

	/** Path used when none is given; the same as the connector server's default. */
	private static final String DEFAULT_URL_PATH = "default";

	private JmxServiceUrlHelper() {
	}

	public static String buildServiceUrl(String protocol, String host, int port, String urlPath) {
		if (urlPath == null || urlPath.length() == 0) {
			urlPath = DEFAULT_URL_PATH;
		}
		if ("rmi".equals(protocol)) {
			// the connector stub is looked up by name in a naming service on host:port
			return "service:jmx:" + protocol + ":///jndi/" + protocol + "://" + host + ":" + port + "/" + urlPath;
		}
		return "service:jmx:" + protocol + "://" + host + ":" + port + "/" + urlPath;
	}
}
