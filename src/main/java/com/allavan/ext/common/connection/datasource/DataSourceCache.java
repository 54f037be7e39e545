package com.allavan.ext.common.connection.datasource;

import com.allavan.common.connection.DataSourceHelper;
import com.allavan.runtime.core.ApplicationContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The data sources of the current application, made once per configuration file and name.
 */
public class DataSourceCache {

	private static final Map<String, DataSource> cache = new HashMap<String, DataSource>();

	/**
	 * The data source configured under the name, or null if there is none (also in a client VM
	 * without the application's configuration).
	 */
	public static synchronized DataSource getDataSource(String name) {
		String file = ApplicationContext.getInstance().getApplicationUserLocalConfigurationFile();
		String key = file + "#" + name;
		DataSource ds = cache.get(key);
		if (ds == null && new File(file).isFile()) {
			ds = DataSourceHelper.createDataSource(name);
			if (ds != null) {
				cache.put(key, ds);
			}
		}
		return ds;
	}
}
