package com.allavan.ext.runtime.resource;

/**
 * How the runtime locates a service that no service file names.
 */
public class RuntimeHelper {

	public enum ServiceLocateMode {
		/** the service runs in this application, or in the one its access channel names */
		LOCAL
	}

	public static ServiceLocateMode getServiceLocateMode() {
		return ServiceLocateMode.LOCAL;
	}
}
