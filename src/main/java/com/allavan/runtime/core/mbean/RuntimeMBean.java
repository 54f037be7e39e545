/*
 * Management interface exposing start and stop, implemented by Runtime following the standard
 * MBean naming pattern.
 */
package com.allavan.runtime.core.mbean;

public interface RuntimeMBean {
	public void start();

	public void stop();
}
