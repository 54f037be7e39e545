package com.allavan.ext.runtime.resource;

import com.allavan.ext.common.connection.datasource.DataSourceCache;

/**
 * How the runtime locates a service that no service file names.
 */
public class RuntimeHelper {

	public enum ServiceLocateMode {
		/** the service runs in this application */
		LOCAL,
		/** the service is looked up in the service registry */
		REGISTRY
	}

	/**
	 * REGISTRY when the application has the registry's own data source UddiServiceDS, else LOCAL.
	 */
	public static ServiceLocateMode getServiceLocateMode() {
		return DataSourceCache.getDataSource("UddiServiceDS") != null ? ServiceLocateMode.REGISTRY
				: ServiceLocateMode.LOCAL;
	}
}
