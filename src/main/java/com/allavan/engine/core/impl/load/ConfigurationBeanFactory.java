package com.allavan.engine.core.impl.load;

/**
 * Holds the page-flow compiler settings of this application; a default bean until the engine
 * configuration is loaded.
 */
public class ConfigurationBeanFactory {

	private static ConfigurationBeanFactory instance = new ConfigurationBeanFactory();

	private ConfigurationBean bean = new ConfigurationBean();

	private ConfigurationBeanFactory() {
	}

	public static ConfigurationBeanFactory getInstance() {
		return instance;
	}

	public ConfigurationBean getBean() {
		return bean;
	}

	public void setBean(ConfigurationBean bean) {
		this.bean = bean;
	}
}
