package com.allavan.system;

import com.allavan.system.exception.LifecycleException;

/**
 * A component that can be started and stopped.
 */
public interface ILifecycle {

    public void start() throws LifecycleException;

    public void stop() throws LifecycleException;
}
