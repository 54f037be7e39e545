/*
 * Exception for a resource that could not be found, identified by type and name. An optional
 * reason and cause are shown after a line break in the message.
 */
package com.allavan.system.exception;

public class ResourceNotFoundException extends CommonException {
    
    private static final long serialVersionUID = -4366353526253823731L;

    private String type;    
    
    private String name;
    
    private String reason;
    
    /**
     * The short form sets no cause and leaves reason null, so the message gets no Reason clause.
     */
    public ResourceNotFoundException(String type, String name){
        this.type = type;
        this.name = name;
    }
    public ResourceNotFoundException(String type, String name, String reason, Throwable e){
        super(e);
        this.type = type;
        this.name = name;
        this.reason = reason;
    }
    
    
    public String getMessage(){
        StringBuffer buf = new StringBuffer("Resource");
        
        buf.append(" [type: ");
        if(type != null){
            buf.append(type);
        }
        buf.append(" ] [name: ");
        if(name != null){
            buf.append(name);
        }
        // The newline puts any reason and cause text on the following line.
        buf.append(" ] not found. \n");
        if(reason != null){
            buf.append(" Reason: ");
            buf.append(reason);
            buf.append(" ");
        }
        buf.append(getInitCauseMessage());
        
        return buf.toString();
    }
}
