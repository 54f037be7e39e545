package com.allavan.system;

import com.allavan.system.exception.LifecycleException;

/**
 * An exception thrown here leaves LifecycleSupport.fireLifecycleEvent at once, so listeners added
 * after this one are not notified of that event.
 */
public interface ILifecycleListener {
    /**
     * Acknowledge the occurrence of the specified event.
     *
     * @param event LifecycleEvent that has occurred
     * @throws LifecycleException if this listener detects a fatal error
     *                            that needs to be reported
     */
    public void handleEvent(LifecycleEvent event) throws LifecycleException;
}
