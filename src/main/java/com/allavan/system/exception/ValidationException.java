/*
 * Unchecked SystemServiceException subtype for validation failures, extended by
 * UnsupportedOperationException; it only forwards its constructors.
 */
package com.allavan.system.exception;

public class ValidationException extends SystemServiceException {

    private static final long serialVersionUID = -8012277199041713165L;
    
    public ValidationException(){
        super();
    }

    public ValidationException(String message) {
        super(message);
    }
    public ValidationException(Throwable cause) {
        super(cause);
    }

    
}
