package com.allavan.system.exception;

/**
 * The <code>InvalidParameterException</code>
 *
 */
public class InvalidParameterException extends ValidationException {

	private static final long serialVersionUID = 957343747710623219L;

	private String type;
	
	private String name;
	
	private String reason;

	/**
	 * The constructor
	 * @param type The type of resource whose input parameter is invalid.
	 * @param name The name of resource whose input parameter is invalid.
	 * @param reason
	 * @param e
	 */
	public InvalidParameterException(String type, String name, String reason, Throwable e) {
		super(e);
		this.type = type;
		this.name = name;
		this.reason = reason;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Invalid input parameter of resource.");
		buf.append(" [type: ");
		// A null type or name leaves its bracket empty, e.g. "Invalid input parameter of resource.
		// [type: t ] [name:  ]." followed by the optional reason and the cause text.
		if (type!=null){
			buf.append(type);
		}
		buf.append(" ] [name: ");
		if (name!=null){
			buf.append(name);
		}
		buf.append(" ].");
		// A null reason drops the whole segment; the trailing space separates it from the cause
		// text.
		if (reason!=null){
			buf.append(" Reason: ");
			buf.append(reason);
			buf.append(" ");
		}
		buf.append(this.getInitCauseMessage());
		return buf.toString();
	}
	
}
