/*
 * Exception for a failed resource export; getMessage joins the type, name, an optional reason and
 * the inherited cause text into one string.
 */
package com.allavan.system.exception;

public class ResourceExportException extends ManageException {
    
    private static final long serialVersionUID = 7268985230273008938L;

    private String reason;
    
    private String type;
    
    private String name;
    
    public ResourceExportException(String type, String name, String reason, Throwable e){
        super(e);
        this.type = type;
        this.name = name;
        this.reason = reason;
    }
    
    public String getMessage(){
        StringBuffer buf = new StringBuffer("Fails to export resource [ type:");
        // Type and name are appended without null checks, so a missing name prints as the text
        // "null", as in "[ name: null].".
        buf.append(type);
        buf.append("] [ name: ");
        buf.append(name);
        buf.append("].");
        if(reason != null){
            buf.append(" Reason: ");
            buf.append(reason);
            buf.append(" ");
        }
        buf.append(getInitCauseMessage());
        
        return buf.toString();
    }
}
