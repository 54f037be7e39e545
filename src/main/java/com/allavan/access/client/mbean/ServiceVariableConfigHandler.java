/*
 * Converts between the single group "Property" in the first configuration module and a map of
 * service variable names to values. toModel copies that group's values into the model. toModule
 * rebuilds the group from the model's map. toLoad and toUnload do nothing.
 */
package com.allavan.access.client.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Group;
import com.allavan.infra.config.Configuration.Module;

import java.util.Map;
import java.util.Set;

public class ServiceVariableConfigHandler extends
		AbstractConfigurationHandler<ServiceVariableConfigModel> {

	public ServiceVariableConfigHandler(Configuration[] configs) {
		super(configs);
	}

	public ServiceVariableConfigHandler(String[] fileLocations) {
		super(fileLocations);
	}

	/**
	 * 加载模型做应用初始化动作
	 */
	@Override
	public void toLoad(ServiceVariableConfigModel model) {
		// do nothing
	}

	/**
	 * 配置组件转成模型
	 */
	@Override
	public ServiceVariableConfigModel toModel(Module[] modules) {
		// Expects at least one module, and that module must contain a "Property" group.
		Module svModule = modules[0];

		Group sv = svModule.getGroup("Property");
		ServiceVariableConfigModel svModel = new ServiceVariableConfigModel();
		svModel.setServiceVariable(sv.toMapValues());
		return svModel;
	}

	/**
	 * 模型转成配置组件
	 */
	@Override
	public void toModule(ServiceVariableConfigModel model, Module[] modules) {

		// A null model leaves the module unchanged.
		if (model == null)
			return;

		Module svModule = modules[0];
		// Deleting and re-adding the group removes names that are no longer in the map.
		svModule.deleteGroup("Property");
		svModule.addGroup("Property");

		Group svGroup = svModule.getGroup("Property");

		Map<String, String> serviceVariable = model.getServiceVariable();
		// A null map leaves an empty "Property" group.
		if (serviceVariable != null) {
			Set<String> serviceVariableNames = serviceVariable.keySet();
			for (String serviceVariableName : serviceVariableNames) {
				String serviceVariableValue = serviceVariable.get(serviceVariableName);
				svGroup.addValue(serviceVariableName, serviceVariableValue);
			}
		}
	}

	@Override
	public void toUnload() {
		// do nothing
	}

}
