package com.allavan.system.exception;

/**
 * The <code>MBeanRegisterException</code>
 *
 */
public class MBeanRegisterException extends ManageException {

	private static final long serialVersionUID = -2345744133240692784L;
	
	private String type;
	
	private String name;
	
	/**
	 * The constructor
	 * @param type The type of resource to be registered
	 * @param name The name of resource to be registered
	 * @param e
	 */
	public MBeanRegisterException(String type, String name, Throwable e) {
		super(e);
		this.type = type;
		this.name = name;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Fails to register resource's mbean to mbean server.");
		buf.append(" [type: ");
		// A null type or name leaves its bracket empty. This message has no reason segment, only
		// the brackets and the cause text.
		if (type!=null){
			buf.append(type);
		}
		buf.append(" ] [name: ");
		if (name!=null){
			buf.append(name);
		}
		// The trailing space keeps the cause text apart from the closing bracket.
		buf.append(" ]. ");
		buf.append(this.getInitCauseMessage());
		return buf.toString();
	}
	
}
