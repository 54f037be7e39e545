package com.allavan.common.config.mbean;

/**
 * Reads a configuration into a model, saves a model back and applies it to the running system.
 */
public interface IConfigHandler<T extends IConfigModel> {

	T doLoad();

	void doSave(T model);

	void doApply(T model);
}
