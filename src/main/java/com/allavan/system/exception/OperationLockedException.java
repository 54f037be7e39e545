/*
 * Signals that a named operation is locked, and builds its message from that name alone.
 */
package com.allavan.system.exception;

/**
 * The <code>OperationLockedException</code>
 *
 */
public class OperationLockedException extends CommonException {

	private static final long serialVersionUID = -4390110551106218413L;
	
	private String operationName = null;
	
	public OperationLockedException(String operationName){
		this.operationName = operationName;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Operation ");
		// There is no null check here, so a null name prints as "Operation null has been locked."
		buf.append(operationName);
		buf.append(" has been locked.");
		return buf.toString();
	}
	
	
}
