/*
 * Reports a failure to remove a resource's MBean from the MBean server. The resource is named by
 * type and name, and the text ends with what the parent derives from the wrapped cause.
 */
package com.allavan.system.exception;

/**
 * The <code>MBeanUnregisterException</code>
 *
 */
public class MBeanUnregisterException extends ManageException {

	private static final long serialVersionUID = 7660078734093519254L;

	private String type;
	
	private String name;
	
	/**
	 * The constructor
	 * @param type
	 * @param name
	 * @param e
	 */
	public MBeanUnregisterException(String type, String name, Throwable e) {
		super(e);
		this.type = type;
		this.name = name;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Fails to unregister resource's mbean to mbean server.");
		buf.append(" [type: ");
		// The null checks leave a bracket empty rather than letting StringBuffer print "null".
		if (type!=null){
			buf.append(type);
		}
		buf.append(" ] [name: ");
		if (name!=null){
			buf.append(name);
		}
		buf.append(" ]. ");
		buf.append(this.getInitCauseMessage());
		return buf.toString();
	}
	
}
