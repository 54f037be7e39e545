/*
 * Reports a failed connection to a remote server given by host and port. The cause text from the
 * parent is appended at the end.
 */
package com.allavan.system.exception;

/**
 * The <code>RemoteConnectException</code>
 *
 */
public class RemoteConnectException extends CommonException {

	private static final long serialVersionUID = 1466118757022852616L;

	// ip
	private String ip;
	
	// port
	private int port;
	
	/**
	 * The constructor
	 * @param ip
	 * @param port
	 * @param e
	 */
	public RemoteConnectException(String ip, int port, Throwable e) {
		super(e);
		this.ip = ip;
		this.port = port;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer();
		buf.append("Can not connect to remote server ");
		buf.append(ip);
		buf.append(":");
		// The int port is appended in decimal, e.g. host "host1" with port 8080 gives "Can not
		// connect to remote server host1:8080 " and then the cause text.
		buf.append(port);
		buf.append(" ");
		buf.append(this.getInitCauseMessage());
		return buf.toString();
	}
}
