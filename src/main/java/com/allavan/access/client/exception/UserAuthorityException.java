/*
 * Checked exception for a user authority problem; it carries only a message and no cause.
 */
package com.allavan.access.client.exception;

/**
 * 用户权限异常类
 */
public class UserAuthorityException extends Exception {
	private static final long serialVersionUID = 0L;

	/**
	 * 
	 * @param message 错误消息
	 */
	public UserAuthorityException(String message) {
		super(message);
	}

}
