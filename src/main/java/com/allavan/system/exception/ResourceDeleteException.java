/*
 * Exception for a failed resource deletion that keeps the resource type, name and an optional
 * reason, and rebuilds its message from them plus the inherited cause text on every getMessage
 * call.
 */
package com.allavan.system.exception;

public class ResourceDeleteException extends ManageException {
    
    private static final long serialVersionUID = -2453904856103201031L;

    private String reason;
    
    private String type;
    
    private String name;
    
    public ResourceDeleteException(String type, String name, String reason, Throwable e){
        super(e);
        this.type = type;
        this.name = name;
        this.reason = reason;
    }
    
    public String getMessage(){
        StringBuffer buf = new StringBuffer("Fails to delete resource");
        
        buf.append(" [type: ");
        // A null type or name leaves its bracket empty. For example, type "app" with no name gives
        // "Fails to delete resource [type: app ] [name:  ]." before any reason or cause text.
        if(type != null){
            buf.append(type);
        }
        buf.append(" ] [name: ");
        if(name != null){
            buf.append(name);
        }
        buf.append(" ].");
        if(reason != null){
            buf.append(" Reason: ");
            buf.append(reason);
            buf.append(" ");
        }
        buf.append(getInitCauseMessage());
        
        return buf.toString();
    }
}
