package com.allavan.data.datacontext;

/**
 * The session data restricted to the managed keys ("MUO"). It records which managed keys were
 * changed through its setters, so only those are written back.
 */
public interface IMUODataContext {

	public IUserObject getUserObject();

	public String[] getManagedKeys();

	/**
	 * Change flags aligned by index with getManagedKeys.
	 */
	public boolean[] keysIsChanged();

	public Object get(String key);

	public void set(String path, Object value);
}
