/*
 * Unchecked exception with no code, message or cause, so only its type carries meaning.
 */
package com.allavan.engine.core.exception;

public final class HandlerTerminateException extends RuntimeException {
    private static final long serialVersionUID = 1L;

}
