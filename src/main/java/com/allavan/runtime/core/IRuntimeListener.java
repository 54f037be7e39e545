package com.allavan.runtime.core;

public interface IRuntimeListener {
	/**
	 * 运行时启动事件
	 * 
	 * @param event 运行时事件
	 */
    public void start(RuntimeEvent event);
    
    /**
     * 运行时停止事件
     * 
     * @param event 运行时事件
     */
    public void stop(RuntimeEvent event);
}
