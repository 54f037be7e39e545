/*
 * Exception for a resource that could not be loaded. It is a CommonException subtype holding a
 * type, a name and an optional reason, which getMessage formats together with the inherited cause
 * text.
 */
package com.allavan.system.exception;

public class ResourceLoadException extends CommonException{
	private String type;
    private String name;
    private String reason;
    
	private static final long serialVersionUID = 4236123758734067963L;

	public ResourceLoadException(String type, String name, String reason, Throwable e){
        super(e);
        this.type = type;
        this.name = name;
        this.reason = reason;
    }
    
    public String getMessage(){
    	StringBuffer buf = new StringBuffer("Fails to load resource");
        
        buf.append(" [type: ");
        if(type != null){
            buf.append(type);
        }
        buf.append(" ] [name: ");
        if(name != null){
            buf.append(name);
        }
        buf.append(" ].");
        // Without a reason, the bracketed part runs straight into the cause text: "[name: cfg ]."
        // is followed directly by whatever getInitCauseMessage returns.
        if(reason != null){
            buf.append(" Reason: ");
            buf.append(reason);
            buf.append(" ");
        }
        buf.append(getInitCauseMessage());
        
        return buf.toString();
    }
}
