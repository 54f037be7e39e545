package com.allavan.access.http;

import com.allavan.data.datacontext.IUserObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The users online in this application, by unique id. A user is online while a session is bound to
 * its user object: UserObjectSessionListener adds the binding when a session's user object is
 * replaced (the login) and drops it when the attribute is removed or the session ends.
 */
public class OnlineUserManager {

	private static final Map<String, IUserObject> users = new LinkedHashMap<String, IUserObject>();

	private OnlineUserManager() {
	}

	public static synchronized void addSessionBinding(IUserObject userObject) {
		if (userObject != null && userObject.getUniqueId() != null) {
			users.put(userObject.getUniqueId(), userObject);
		}
	}

	public static synchronized void delSessionBinding(IUserObject userObject) {
		if (userObject != null && userObject.getUniqueId() != null) {
			users.remove(userObject.getUniqueId());
		}
	}

	/**
	 * Takes the user offline. The session listener passes false, as its session is already ending;
	 * no session is held here, so the flag changes nothing.
	 */
	public static synchronized void logoutByUniqueId(String uniqueId, boolean invalidateSession) {
		if (uniqueId != null) {
			users.remove(uniqueId);
		}
	}

	public static synchronized IUserObject getUserObjectsByUniqueId(String uniqueId) {
		return users.get(uniqueId);
	}

	public static synchronized IUserObject[] getUserObjects() {
		return users.values().toArray(new IUserObject[users.size()]);
	}
}
