package com.allavan.access.authorization;

/**
 * Holds the installed resource factory; null when none is configured.
 */
public class AccessedResourceCustomFactoryProvider {

	private static IAccessedResourceCustomFactory factory = null;

	public static IAccessedResourceCustomFactory getFactory() {
		return factory;
	}

	public static void setFactory(IAccessedResourceCustomFactory factory) {
		AccessedResourceCustomFactoryProvider.factory = factory;
	}
}
