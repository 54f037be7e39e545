/*
 * Reports that a server was rejected as a managed server. The text is built from the server name,
 * then an optional reason, then the cause text from the parent's getInitCauseMessage.
 */
package com.allavan.system.exception;

/**
 * <code>IllegalManagedServerException</code>
 *
 */
public class IllegalManagedServerException extends ValidationException {

	private static final long serialVersionUID = -3389174239652295244L;
	
	private String name;
	
	private String reason;

	/**
	 * The constructor
	 * @param serverName The server to be operated on.
	 * @param reason
	 * @param e
	 */
	public IllegalManagedServerException(String serverName, String reason, Throwable e) {
		super(e);
		this.name = serverName;
		this.reason = reason;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Server ");
		if (name!=null){
			buf.append(name);
		}
		
		buf.append(" is not a legal managed server.");
		// The reason section appears only when a reason is given, and its trailing space separates
		// it from the cause text that follows.
		if (reason!=null){
			buf.append(" Reason: ");
			buf.append(reason);
			buf.append(" ");
		}
		buf.append(this.getInitCauseMessage());
		return buf.toString();
	}
}
