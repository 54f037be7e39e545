/*
 * Wraps an engine page-flow instance for PageflowInstanceCache, stamping the wrapper's own
 * creation time and passing the id and state queries on to the wrapped instance.
 */
package com.allavan.engine.core.impl.process;

import com.allavan.engine.core.IPageflowInstance;

/**
 * The cache's entry for a page-flow instance of the engine, with the time it was cached.
 */
public class PageflowInstance implements IPageflowInstance {

	private static final long serialVersionUID = 1L;

	private IPageflowInstance instance;

	/**
	 * Set when the wrapper is built, so the cache's timeout counts from caching, not from when the
	 * wrapped instance started.
	 */
	private long createTime = System.currentTimeMillis();

	public PageflowInstance(IPageflowInstance instance) {
		this.instance = instance;
	}

	public IPageflowInstance getInstance() {
		return instance;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getInstanceId() {
		return instance.getInstanceId();
	}

	public boolean isStatefulInstance() {
		return instance.isStatefulInstance();
	}

	public boolean isRunning() {
		return instance.isRunning();
	}

	public boolean isWaiting() {
		return instance.isWaiting();
	}
}
