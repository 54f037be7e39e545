package com.allavan.data.datacontext;

/**
 * The user object of a session: its unique id, the session it belongs to and the client address.
 */
public class UserObject implements IUserObject {

	private static final long serialVersionUID = -2715316367826383172L;

	private String uniqueId;

	private String sessionId;

	private String userRemoteIP;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserRemoteIP() {
		return userRemoteIP;
	}

	public void setUserRemoteIP(String userRemoteIP) {
		this.userRemoteIP = userRemoteIP;
	}

	public String toString() {
		return "UserObject[" + uniqueId + "]";
	}
}
