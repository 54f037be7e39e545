/*
 * Exception for a failed resource synchronization, holding a type, a name and an optional reason.
 * getMessage builds the same bracketed layout as the other resource exceptions and appends the
 * inherited cause text.
 */
package com.allavan.system.exception;

public class ResourceSynchronizeException extends CommonException {

	private String type;
	private String name;
	private String reason;

	private static final long serialVersionUID = 4236123758734067963L;

	public ResourceSynchronizeException(String type, String name,
			String reason, Throwable e) {
		super(e);
		this.type = type;
		this.name = name;
		this.reason = reason;
	}

	public String getMessage() {
		StringBuffer buf = new StringBuffer("Fails to persist resource");

		buf.append(" [type: ");
		// A null type or name leaves an empty bracket instead of printing null.
		if (type != null) {
			buf.append(type);
		}
		buf.append(" ] [name: ");
		if (name != null) {
			buf.append(name);
		}
		buf.append(" ].");
		if (reason != null) {
			buf.append(" Reason: ");
			buf.append(reason);
			buf.append(" ");
		}
		buf.append(getInitCauseMessage());

		return buf.toString();
	}

}
