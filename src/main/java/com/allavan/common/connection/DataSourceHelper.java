package com.allavan.common.connection;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.infra.config.Configuration;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Reads the data sources of the current application: module DataSource of user-local-config.xml,
 * one group per data source with the keys Url, User and Password.
 */
public class DataSourceHelper {

	public static final String DATASOURCE = "DataSource";

	public static String[] dataSourceNames() {
		Configuration.Module module = ConfigurationFactory.getUserLocalConfiguration().getModule(DATASOURCE);
		return module == null ? new String[0] : module.groupNames();
	}

	/**
	 * A data source over the configured JDBC url, or null if the name has none.
	 */
	public static DataSource createDataSource(String name) {
		Configuration conf = ConfigurationFactory.getUserLocalConfiguration();
		String url = conf.getConfigValue(DATASOURCE, name, "Url");
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		return new DriverManagerDataSource(url.trim(), conf.getConfigValue(DATASOURCE, name, "User"),
				conf.getConfigValue(DATASOURCE, name, "Password"));
	}
}
