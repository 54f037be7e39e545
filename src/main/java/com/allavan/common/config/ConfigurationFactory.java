/*
 * Each call builds a new Configuration over the file path ApplicationContext returns at that
 * moment. Nothing is cached, so callers never share one instance.
 */
package com.allavan.common.config;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;

/**
 * The current application's configuration files, read from the paths ApplicationContext gives.
 */
public class ConfigurationFactory {

	public static Configuration getSystemConfiguration() {
		return new Configuration(ApplicationContext.getInstance().getApplicationSysConfigurationFile());
	}

	public static Configuration getUserConfiguration() {
		return new Configuration(ApplicationContext.getInstance().getApplicationUserConfigurationFile());
	}

	/**
	 * The file whose DataSource module DataSourceHelper reads.
	 */
	public static Configuration getUserLocalConfiguration() {
		return new Configuration(ApplicationContext.getInstance().getApplicationUserLocalConfigurationFile());
	}
}
