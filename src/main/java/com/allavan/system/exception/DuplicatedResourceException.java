/*
 * Builds a fixed-format message saying that a resource of a given type and name already exists. No
 * cause is passed on, so the text comes only from the two fields.
 */
package com.allavan.system.exception;

/**
 * The <code>DuplicatedResourceException</code>
 *
 */
public class DuplicatedResourceException extends CommonException {

	private static final long serialVersionUID = -6574612952386654895L;

	private String type;
	
	private String name;
	
	/**
	 * The constructor
	 * @param type
	 * @param name
	 */
	public DuplicatedResourceException(String type, String name) {
		super();
		this.type = type;
		this.name = name;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Resource");
		buf.append(" [type: ");
		// A null type or name leaves its bracket empty, e.g. type "queue" with a null name gives
		// "Resource [type: queue ] [name:  ] already exists".
		if (type!=null){
			buf.append(type);
		}
		buf.append(" ] [name: ");
		if (name!=null){
			buf.append(name);
		}
		buf.append(" ]");
		buf.append(" already exists");
		return buf.toString();
	}
	
	
}
