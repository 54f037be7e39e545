package com.allavan.system.exception;

/**
 * General unchecked failure carrying a plain message or a cause.
 */
public class CommonException extends SystemServiceException {
    private static final long serialVersionUID = 1L;

    public CommonException() {
        super();
    }

    public CommonException(String message) {
        super(message);
    }

    public CommonException(Throwable cause) {
        super(cause);
    }

    public CommonException(String message, Throwable cause) {
        super(message, cause);
    }
}
