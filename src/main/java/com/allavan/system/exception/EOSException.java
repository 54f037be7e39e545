/*
 * Checked exception whose message comes from ErrorMessages: looked up by code, or "[code] message"
 * when a message is given.
 */
package com.allavan.system.exception;

/**
 * Checked counterpart of EOSRuntimeException.
 */
public class EOSException extends Exception {
    private static final long serialVersionUID = 1L;

    public EOSException(String code) {
        super(ErrorMessages.getMessage(code, (Object[]) null));
    }

    public EOSException(String code, String message) {
        super(ErrorMessages.getMessage(code, message));
    }
}
