/*
 * Unchecked exception for the access client that carries an error code string, optionally with a
 * message, message parameters and a cause. Each constructor passes its arguments unchanged to
 * EOSRuntimeException, and the CLIENT_ constants hold the code strings that callers pass in.
 */
package com.allavan.access.client.exception;

import com.allavan.system.exception.EOSRuntimeException;

public class EOSAccessRuntimeException extends EOSRuntimeException {

	private static final long serialVersionUID = 1L;

	public EOSAccessRuntimeException(String code) {
		super(code);
	}

	public EOSAccessRuntimeException(String code, Throwable cause) {
		super(code, cause);
	}

	public EOSAccessRuntimeException(String code, String msg) {
		super(code, msg);
	}

	public EOSAccessRuntimeException(String code, String msg, Throwable cause) {
		super(code, msg, cause);
	}

	/**
	 * Forwards the code, the params array and the cause together; this class adds nothing to how
	 * params are used.
	 */
	public EOSAccessRuntimeException(String code, Object[] params,
			Throwable cause) {
		super(code, params, cause);
	}

	/**
	 * Each constant's value is the same digits as its name, so a code can be matched by name or by
	 * value.
	 */
	public static String CLIENT_12000010 = "12000010";

	public static String CLIENT_12000020 = "12000020";

	public static String CLIENT_12000030 = "12000030";

	public static String CLIENT_12000040 = "12000040";

	public static String CLIENT_12000050 = "12000050";

	public static String CLIENT_12000060 = "12000060";

	public static String CLIENT_12000070 = "12000070";

	public static String CLIENT_12000080 = "12000080";

	public static String CLIENT_12000090 = "12000090";

	public static String CLIENT_12000091 = "12000091";

	public static String CLIENT_12000092 = "12000092";

	public static String CLIENT_12000011 = "12000011";

	public static String CLIENT_12000012 = "12000012";

	public static String CLIENT_12000013 = "12000013";

	public static String CLIENT_12000014 = "12000014";

	public static String CLIENT_12000015 = "12000015";
	
	public static String CLIENT_12000016 = "12000016";
}
