package com.allavan.system.exception;

/**
 * The <code>InvalidResourceNameException</code>
 *
 */
public class InvalidResourceNameException extends ValidationException {

	private static final long serialVersionUID = 1349198784848036149L;

	private String type;
	
	private String name;
	
	private String reason;

	/**
	 * The constructor
	 * @param type
	 * @param name
	 * @param reason
	 * @param e
	 */
	public InvalidResourceNameException(String type, String name, String reason, Throwable e) {
		super(e);
		this.type = type;
		this.name = name;
		this.reason = reason;
	}

	/**
	 * The constructor
	 * @param type The type of resource
	 * @param name The name of resource
	 * @param reason
	 */
	public InvalidResourceNameException(String type, String name,
			String reason) {
		super();
		this.type = type;
		this.name = name;
		this.reason = reason;
	}
	
	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Invalid resource's name.");
		buf.append(" [type: ");
		// A null type or name leaves its bracket empty, e.g. "Invalid resource's name. [type: t ]
		// [name: n ]." then the optional reason and the cause text.
		if (type!=null){
			buf.append(type);
		}
		buf.append(" ] [name: ");
		if (name!=null){
			buf.append(name);
		}
		buf.append(" ].");
		if (reason!=null){
			buf.append(" Reason: ");
			buf.append(reason);
			buf.append(" ");
		}
		buf.append(this.getInitCauseMessage());
		return buf.toString();
	}
	
}
