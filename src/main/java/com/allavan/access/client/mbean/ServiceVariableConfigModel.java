/*
 * Configuration model implementing IConfigModel that holds one map of service variable names to
 * string values through a plain getter and setter.
 */
package com.allavan.access.client.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.util.Map;

public class ServiceVariableConfigModel implements IConfigModel {

	private Map<String, String> serviceVariable;
	
	public Map<String, String> getServiceVariable() {
		return serviceVariable;
	}

	public void setServiceVariable(Map<String, String> serviceVariable) {
		this.serviceVariable = serviceVariable;
	}
}
