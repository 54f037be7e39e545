package com.allavan.system.exception;

/**
 * A fatal error from a lifecycle component or listener.
 */
public class LifecycleException extends Exception {
    private static final long serialVersionUID = 1L;

    public LifecycleException(String message, Throwable cause) {
        super(message, cause);
    }
}
