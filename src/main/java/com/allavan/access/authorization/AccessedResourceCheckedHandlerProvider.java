package com.allavan.access.authorization;

/**
 * Holds the installed access check; null when none is configured.
 */
public class AccessedResourceCheckedHandlerProvider {

	private static IAccessedResourceCheckedHandler handler = null;

	public static IAccessedResourceCheckedHandler getHandler() {
		return handler;
	}

	public static void setHandler(IAccessedResourceCheckedHandler handler) {
		AccessedResourceCheckedHandlerProvider.handler = handler;
	}
}
