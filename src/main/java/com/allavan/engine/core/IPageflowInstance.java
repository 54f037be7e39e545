package com.allavan.engine.core;

import java.io.Serializable;

/**
 * A page-flow instance of the engine, as the page-flow MBean lists it.
 */
public interface IPageflowInstance extends Serializable {

	String getInstanceId();

	/**
	 * A stateful instance keeps its state between requests; only those are listed.
	 */
	boolean isStatefulInstance();

	boolean isRunning();

	boolean isWaiting();
}
