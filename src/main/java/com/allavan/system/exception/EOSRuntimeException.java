package com.allavan.system.exception;

/**
 * Unchecked exception with an error code; its message is looked up by the code in
 * ErrorMessages.properties and formatted with the params.
 */
public class EOSRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EOSRuntimeException(String code) {
        this(code, (Object[]) null, null);
    }

    public EOSRuntimeException(String code, Object[] params) {
        this(code, params, null);
    }

    public EOSRuntimeException(String code, Throwable cause) {
        this(code, (Object[]) null, cause);
    }

    public EOSRuntimeException(String code, Object[] params, Throwable cause) {
        super(ErrorMessages.getMessage(code, params), cause);
    }

    public EOSRuntimeException(String code, String msg) {
        this(code, msg, null);
    }

    public EOSRuntimeException(String code, String msg, Throwable cause) {
        super(ErrorMessages.getMessage(code, msg), cause);
    }

    public EOSRuntimeException(Throwable cause) {
        super(cause);
    }
}
