/*
 * Unchecked exception for management failures that can carry message parameters along with the
 * message and cause.
 */
package com.allavan.system.management;

import com.allavan.system.utility.StringUtil;

public class ManagementRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 8273161353086008349L;

	Object[] params = new Object[0];

	public ManagementRuntimeException(String msg){
		super(msg);
	}
	
	public ManagementRuntimeException(String msg,Object[] params){
		super(msg);
		this.params = params;
	}
	
	public ManagementRuntimeException(Throwable cause) {
		super(cause);
	}
	
	public ManagementRuntimeException(String msg,Throwable cause) {
		super(msg,cause);
	}
	
	public ManagementRuntimeException(String msg,Object[] params,Throwable cause) {
		super(msg,cause);
		this.params = params;
	}
	
	/**
	 * Returns the raw message run through StringUtil.format with params, which stays an empty
	 * array unless a params constructor set it.
	 */
	public String getMessage() {
		return StringUtil.format(super.getMessage(), params);
	}
	
}
