/*
 * Base exception for deployment failures, built from a message, a cause or both, each passed
 * unchanged to SystemServiceException.
 */
package com.allavan.system.exception;

/**
 * Base of deployment failures.
 */
public class DeployException extends SystemServiceException {
    private static final long serialVersionUID = 1L;

    public DeployException(String message) {
        super(message);
    }

    public DeployException(Throwable cause) {
        super(cause);
    }

    public DeployException(String message, Throwable cause) {
        super(message, cause);
    }
}
