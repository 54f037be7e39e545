/*
 * Management bean whose start and stop pass straight through to RuntimeManager's static start and
 * stop.
 */
package com.allavan.runtime.core.mbean;

import com.allavan.ext.runtime.core.RuntimeManager;

public class Runtime implements RuntimeMBean {
	public void start() {
		RuntimeManager.start();
	}

	public void stop() {
		RuntimeManager.stop();
	}
}
