/*
 * Management bean over PageflowInstanceCache that lists cached instances by state, removes
 * instances by id and clears the cache. The two list methods take the cache's array of instances
 * and keep only stateful ones, then filter them on running or waiting.
 */
package com.allavan.engine.core.mbean;

import com.allavan.engine.core.IPageflowInstance;
import com.allavan.engine.core.impl.process.PageflowInstance;
import com.allavan.engine.core.impl.process.PageflowInstanceCache;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 流程MBEAN
 *
 */
public class PageflowManager implements PageflowManagerMBean {
	
	/**
	 * 默认构造函数
	 */
	public PageflowManager() {
	}

	/**
	 * 清除缓存
	 */
	public void clearInstanceCache(){
		PageflowInstanceCache.getInstance().clearAllJavaPageflowInstance();
	}
	
	/**
	 * 获取运行中的流程执行实例列表
	 */
	public List<IPageflowInstance> getRunningPageflowInstances() {
		
	    List<IPageflowInstance> result = new ArrayList<IPageflowInstance>();
	    /**
	     * 得到所有存储在缓存中的流程执行实例
	     */
		PageflowInstance[] instances = PageflowInstanceCache.getInstance().getAllJavaPageflowInstance();

		/**
		 * 来判断流程执行实例所处的状态
		 */
		for (int i = 0; i < instances.length; i++) {
			// Stateless instances are skipped before the state check, so they never appear in the
			// running or waiting lists.
			if(!instances[i].getInstance().isStatefulInstance())
			{
				continue;
			}
			if(instances[i].getInstance().isRunning())
			{
				// The cached PageflowInstance wrapper is returned, not the inner object that
				// getInstance() yields.
				result.add(instances[i]);
			}
		}
		return result;
	}

	/**
	 * 获取等待中的流程执行实例列表
	 * @return
	 */
	public List<IPageflowInstance> getWaitingPageflowInstances() {
	    List<IPageflowInstance> result = new ArrayList<IPageflowInstance>();
		PageflowInstance[] instances = PageflowInstanceCache.getInstance().getAllJavaPageflowInstance();

		for (int i = 0; i < instances.length; i++) {
			if(!instances[i].getInstance().isStatefulInstance())
			{
				continue;
			}
			// Same filter as the running list, but selecting on isWaiting.
			if(instances[i].getInstance().isWaiting())
			{
				result.add(instances[i]);
			}
		}
		return result;
	}

	/**
	 * 移除实例
	 * @param instanceID
	 */
	public void removeInstance(String instanceID) {
		PageflowInstanceCache.getInstance().userDestroy(instanceID);
	}

	/**
	 * 移除一组实例
	 * @param instanceIDs
	 */
	public void removeInstance(String[] instanceIDs) {
		// Ids are removed one at a time through the single-id method, in array order; a null array
		// throws NullPointerException.
		for(int i=0;i<instanceIDs.length;i++)
		{
			removeInstance(instanceIDs[i]);
		}
	}
}
