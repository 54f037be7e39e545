/*
 * Turns each portType of every .wsdl file in a contribution into service metadata. The messages
 * are indexed by name first, and each operation's input and output message is then looked up to
 * type its parameters and results. Part types in the XML Schema namespace map to Java class names,
 * and any other namespace gives an entity name.
 */
package com.allavan.runtime.metadata.impl.parser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.allavan.ext.runtime.metadata.OperationMetaData;
import com.allavan.ext.runtime.metadata.ServiceMetaData;
import com.allavan.ext.runtime.metadata.TypeMetaData;
import com.allavan.ext.runtime.resource.ResourceHelper;
import com.allavan.runtime.metadata.IMetaData;
import com.allavan.runtime.metadata.IOperationMetaData;
import com.allavan.runtime.metadata.IServiceMetaData;
import com.allavan.runtime.metadata.ITypeMetaData;
import com.allavan.runtime.resource.ContributionMetaData;

/**
 * The services of a contribution: each port type of its .wsdl files (WSDL 1.1), whose operations
 * take the parts of their input message and return those of their output message.
 */
class ServiceParser extends AbstractMetaDataParser {

	/**
	 * Namespace that marks a part type as a built-in schema type.
	 */
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Maps a schema type's local name to a Java class name; names not listed fall back to
	 * java.lang.Object.
	 */
	private static final Map<String, String> JAVA_TYPES = new HashMap<String, String>();

	static {
		String[] pairs = { "string", "java.lang.String", "boolean", "boolean", "int", "int", "long", "long",
				"short", "short", "float", "float", "double", "double", "decimal", "java.math.BigDecimal",
				"integer", "java.math.BigInteger", "date", "java.util.Date", "dateTime", "java.util.Date" };
		// The array holds alternating keys and values, so it is read two entries at a time.
		for (int i = 0; i < pairs.length; i += 2) {
			JAVA_TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	ServiceParser() {
		super(IServiceMetaData.class);
	}

	@Override
	void parse(ContributionMetaData contribution, List<IMetaData> result) {
		for (File file : ResourceHelper.listFiles(contribution.getContributionDirectory(), ".wsdl")) {
			Element definitions = read(file);
			Map<String, Element> messages = new HashMap<String, Element>();
			// Keyed by the plain name attribute, which matches the local part of an operation's
			// message reference.
			for (Element message : children(definitions, "message")) {
				messages.put(message.getAttribute("name"), message);
			}
			for (Element portType : children(definitions, "portType")) {
				ServiceMetaData service = new ServiceMetaData();
				service.setName(portType.getAttribute("name"));
				List<Element> operations = children(portType, "operation");
				IOperationMetaData[] operationMetaDatas = new IOperationMetaData[operations.size()];
				for (int i = 0; i < operationMetaDatas.length; i++) {
					OperationMetaData operation = new OperationMetaData();
					operation.setName(operations.get(i).getAttribute("name"));
					operation.setParameterTypes(parts(operations.get(i), "input", messages));
					operation.setReturnTypes(parts(operations.get(i), "output", messages));
					operationMetaDatas[i] = operation;
				}
				service.setOperationMetaDatas(operationMetaDatas);
				result.add(service);
			}
		}
	}

	/**
	 * @return the types of the parts of the operation's input or output message: an XML Schema
	 *         type gives its Java class, any other the SDO entity namespace.name.
	 */
	private static ITypeMetaData[] parts(Element operation, String direction, Map<String, Element> messages) {
		List<Element> io = children(operation, direction);
		// Only the first input or output child is used, and the prefix of its message reference is
		// dropped, so messages are matched by local name alone.
		Element message = io.isEmpty() ? null : messages.get(localName(io.get(0).getAttribute("message")));
		// No input or output element, or a reference to a message not in this file, gives an empty
		// array.
		if (message == null) {
			return new ITypeMetaData[0];
		}
		List<Element> parts = children(message, "part");
		ITypeMetaData[] types = new ITypeMetaData[parts.size()];
		for (int i = 0; i < types.length; i++) {
			Element part = parts.get(i);
			// type is preferred; without it the element attribute is used.
			String qname = part.hasAttribute("type") ? part.getAttribute("type") : part.getAttribute("element");
			// With no colon the prefix is null, which makes lookupNamespaceURI return the default
			// namespace in scope.
			String prefix = qname.indexOf(':') < 0 ? null : qname.substring(0, qname.indexOf(':'));
			String namespace = part.lookupNamespaceURI(prefix);
			String name = localName(qname);
			// E.g. "xsd:int" with xsd bound to the schema namespace gives int, "xsd:anyType" gives
			// java.lang.Object, and "tns:Order" with tns bound to urn:shop gives entity
			// "urn:shop.Order".
			types[i] = XSD.equals(namespace) ? new TypeMetaData(JAVA_TYPES.containsKey(name) ? JAVA_TYPES.get(name)
					: "java.lang.Object", null, false) : new TypeMetaData(null, namespace + "." + name, false);
		}
		return types;
	}

	private static String localName(String qname) {
		// indexOf returns -1 without a colon, so substring(0) keeps the whole name.
		return qname.substring(qname.indexOf(':') + 1);
	}
}
