/*
 * Keeps page-flow wrappers in an insertion-ordered map keyed by instance id, inside one shared
 * instance whose methods all synchronize on it. Expiry is lazy: only listing the instances drops
 * those past the timeout.
 */
package com.allavan.engine.core.impl.process;

import com.allavan.engine.core.mbean.EngineConfigHandler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The page-flow instances of the application by id. An instance older than the configured
 * instance timeout (minutes; 0 or less keeps it) is dropped.
 */
public class PageflowInstanceCache {

	private static PageflowInstanceCache instance = new PageflowInstanceCache();

	/**
	 * Putting an id that is already present replaces the entry but keeps its original position in
	 * iteration order.
	 */
	private Map<String, PageflowInstance> instances = new LinkedHashMap<String, PageflowInstance>();

	private PageflowInstanceCache() {
	}

	public static PageflowInstanceCache getInstance() {
		return instance;
	}

	public synchronized void putJavaPageflowInstance(PageflowInstance pageflowInstance) {
		instances.put(pageflowInstance.getInstanceId(), pageflowInstance);
	}

	public synchronized PageflowInstance[] getAllJavaPageflowInstance() {
		// Minutes to milliseconds, e.g. 30 becomes 1,800,000; the long literal keeps the product
		// in long arithmetic.
		long timeout = EngineConfigHandler.getEngineConfigModel().getTimeout() * 60000L;
		if (timeout > 0) {
			long now = System.currentTimeMillis();
			for (Iterator<PageflowInstance> it = instances.values().iterator(); it.hasNext();) {
				if (now - it.next().getCreateTime() > timeout) {
					it.remove();
				}
			}
		}
		// Returns a snapshot array, so callers can iterate it while other threads change the map.
		return instances.values().toArray(new PageflowInstance[instances.size()]);
	}

	public synchronized void userDestroy(String instanceId) {
		instances.remove(instanceId);
	}

	public synchronized void clearAllJavaPageflowInstance() {
		instances.clear();
	}
}
