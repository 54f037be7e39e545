/*
 * Validation exception for an operation not allowed on a given resource type and name. getMessage
 * puts both in brackets and appends the constructor's message when one was given.
 */
package com.allavan.system.exception;

public class UnsupportedOperationException extends ValidationException {

    private static final long serialVersionUID = 7395190371392144789L;
    private String type;
    private String name;
    
    public UnsupportedOperationException(String type, String name){
        this.type = type;
        this.name = name;
    }
    
    public UnsupportedOperationException(String type, String name, String message){
        super(message);
        this.type = type;
        this.name = name;
    }
    
    public String getMessage(){
        StringBuffer buf = new StringBuffer("Performs unsupported operation ");
        
        buf.append(" [type: ");
        if(type != null){
            buf.append(type);
        }
        buf.append(" ] [name: ");
        if(name != null){
            buf.append(name);
        }
        buf.append(" ] ");
        // With type "app", name "x" and message "read only", the result is "Performs unsupported
        // operation  [type: app ] [name: x ] read only".
        if(super.getMessage() != null){
          buf.append(super.getMessage());
        }
        return buf.toString();
    }
}
