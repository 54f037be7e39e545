/*
 * Unchecked base exception with the usual four constructors, plus helpers that find the deepest
 * cause in its chain and format that cause's message.
 */
package com.allavan.system.exception;

public class SystemServiceException extends RuntimeException {
    private static final long serialVersionUID = 2888411332171202130L;
    public SystemServiceException() {
        super();
    }
    
    public SystemServiceException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public SystemServiceException(String message) {
        super(message);
    }
    
    public SystemServiceException(Throwable cause) {
        super(cause);
    }
    
    public Throwable getInitCause(){
        Throwable aCause = getCause();
        Throwable initCause = null;
        // Follows the getCause links to the last one: A caused by B caused by C yields C. With no
        // cause the result is null.
        while(aCause != null){
            initCause = aCause;
            aCause = aCause.getCause();
        }
        
        return initCause;
    }
    
    public String getInitCauseMessage(){
        Throwable cause = getInitCause();
        if(cause == null) return "";
        
        // Empty string when there is no cause; a root cause without a message gives "Caused by:
        // null".
        return "Caused by: " + cause.getMessage();
    }
}
