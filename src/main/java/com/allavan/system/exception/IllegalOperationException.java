/*
 * Describes a rejected operation on a typed, named target. A message passed to the second
 * constructor does not replace this text but is appended after the type and name brackets.
 */
package com.allavan.system.exception;

/**
 * The <code>IllegalOperationException</code>
 *
 */
public class IllegalOperationException extends ValidationException {
	
	private static final long serialVersionUID = -2994030978895926259L;
	
	private String type;
	
	private String name;
	
	public IllegalOperationException(String type, String name) {
		super();
		this.type = type;
		this.name = name;
	}

	
	public IllegalOperationException(String type, String name, String message) {
		super(message);
		this.type = type;
		this.name = name;
	}


	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Performs illegal operation ");
		buf.append(" [type: ");
		if (type!=null){
			buf.append(type);
		}
		buf.append(" ] [name: ");
		if (name!=null){
			buf.append(name);
		}
		buf.append(" ] ");
		// This part comes from the message given to the three-argument constructor.
		if (super.getMessage()!=null){
			buf.append(super.getMessage());
		}
		// The cause's own message follows the parent message directly, with no separator between
		// them.
		if (this.getCause()!=null){
			buf.append(this.getCause().getMessage());
		}
		
		return buf.toString();
	}
	
}
