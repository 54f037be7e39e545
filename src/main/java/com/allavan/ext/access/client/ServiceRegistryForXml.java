/*
 * Parses a service file into a ServiceEndpointsConfig, from a stream or a file path, both handing
 * the parsed DOM to read. Any failure while parsing or reading is rethrown as
 * IllegalArgumentException with the cause attached. Lookups return a copy made by serialization,
 * so changes a caller makes to the endpoint do not reach the loaded config.
 */
package com.allavan.ext.access.client;

import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.system.utility.XmlUtil;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a service file (uddi-config.xml): a root element with one
 * {@code <service name="app$name" type="service|biz" protocol="local|http" host=".." port=".." context="/.."/>}
 * per service; type defaults to "service" and protocol to "local".
 */
public class ServiceRegistryForXml {

	public static ServiceEndpointsConfig load(InputStream in) {
		try {
			return read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the service file", e);
		}
	}

	public static ServiceEndpointsConfig load(String filePath) {
		try {
			return read(XmlUtil.parseFileThrowsException(new File(filePath)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the service file " + filePath, e);
		}
	}

	/**
	 * A copy of the endpoint of the name and type, or null.
	 */
	public static ServiceEndpoint getServiceContext(String name, String type, ServiceEndpointsConfig config) {
		ServiceEndpoint endpoint = config.getEndpoint(name, type);
		return endpoint == null ? null : (ServiceEndpoint) SerializationUtils.clone(endpoint);
	}

	private static ServiceEndpointsConfig read(Document doc) {
		ServiceEndpointsConfig config = new ServiceEndpointsConfig();
		// getElementsByTagName searches all descendants, so service elements nested at any depth
		// are read, not only direct children of the root.
		NodeList services = doc.getDocumentElement().getElementsByTagName("service");
		for (int i = 0; i < services.getLength(); i++) {
			Element e = (Element) services.item(i);
			ServiceEndpoint endpoint = new ServiceEndpoint(XmlUtil.getAttributeValue(e, "host"),
					StringUtils.defaultString(XmlUtil.getAttributeValue(e, "protocol"), ServiceEndpoint.LOCAL));
			endpoint.setServiceName(e.getAttribute("name"));
			endpoint.setInvokeType(StringUtils.defaultString(XmlUtil.getAttributeValue(e, "type"), "service"));
			endpoint.setPort(XmlUtil.getAttributeValue(e, "port"));
			endpoint.setContext(XmlUtil.getAttributeValue(e, "context"));
			// A later service with the same name and type replaces the earlier one, because
			// addEndpoint keys by both.
			config.addEndpoint(endpoint);
		}
		return config;
	}
}
