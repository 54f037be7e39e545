package com.allavan.common.config.mbean;

import com.allavan.infra.config.Configuration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the handlers over configuration files. A handler gets the modules of its configurations
 * whose handler attribute names its class, in file order.
 */
public abstract class AbstractConfigurationHandler<T extends IConfigModel> implements IConfigHandler<T> {

	private Configuration[] configs;

	private Configuration.Module[] modules;

	public AbstractConfigurationHandler(Configuration[] configs) {
		this(configs, null);
	}

	public AbstractConfigurationHandler(String[] fileLocations) {
		this(fileLocations, null);
	}

	public AbstractConfigurationHandler(String[] fileLocations, Class<?> handlerClass) {
		this(load(fileLocations), handlerClass);
	}

	/**
	 * A null handlerClass stands for the class of this handler.
	 */
	public AbstractConfigurationHandler(Configuration[] configs, Class<?> handlerClass) {
		this.configs = configs;
		String handlerName = (handlerClass == null ? getClass() : handlerClass).getName();
		List<Configuration.Module> list = new ArrayList<Configuration.Module>();
		for (Configuration config : configs) {
			list.addAll(config.getModules(handlerName));
		}
		this.modules = list.toArray(new Configuration.Module[list.size()]);
	}

	private static Configuration[] load(String[] fileLocations) {
		Configuration[] configs = new Configuration[fileLocations.length];
		for (int i = 0; i < fileLocations.length; i++) {
			configs[i] = new Configuration(fileLocations[i]);
		}
		return configs;
	}

	public T doLoad() {
		return toModel(modules);
	}

	/**
	 * Writes the model into the modules and every configuration back to its file.
	 */
	public void doSave(T model) {
		toModule(model, modules);
		for (Configuration config : configs) {
			try {
				config.save();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void doApply(T model) {
		toLoad(model);
	}

	public abstract void toLoad(T model);

	public abstract void toUnload();

	public abstract T toModel(Configuration.Module[] modules);

	public abstract void toModule(T model, Configuration.Module[] modules);
}
