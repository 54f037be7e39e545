package com.allavan.engine.core.mbean;

import com.allavan.engine.core.IPageflowInstance;

import java.util.List;

/**
 *
 * 流程管理mbean
 *
 */
public interface PageflowManagerMBean {
	
	/**
	 * 获取运行中的流程实例
	 * @return instances
	 */
    public List<IPageflowInstance> getRunningPageflowInstances();

    /**
     * 获取等待的流程实例
     * @return instances
     */
	public List<IPageflowInstance> getWaitingPageflowInstances();
	
	/**
	 * 通过id从缓存中移除一个实例
	 * @param instanceID 
	 */
	public void removeInstance(String instanceID);
	
	/**
	 * 通过instanceid从缓存中移除一个实例集合
	 * @param instanceIDs 
	 */
	public void removeInstance(String[] instanceIDs);
	
	/**
     * 清除当前流程实例的缓存
     */
    public void clearInstanceCache();

}
