package com.allavan.ext.engine.core.introspector;

import java.util.Map;

/**
 * Part of the logic-flow engine's stand-in: converts between Java objects and the Map form of a
 * Flex client.
 */
public interface IDataIntrospector {

	/**
	 * The client (Map) form of a Java object.
	 */
	Object unIntrospector(Object javaObj);

	/**
	 * Puts the client data into out as path ("var/property/...") to value entries.
	 */
	void introspector(Object clientData, String varName, Map out);
}
