/*
 * Exposes the online-user list and a lookup by unique id to management clients by delegating both
 * calls to OnlineUserManager's static methods.
 */
package com.allavan.access.http.mbean;

import com.allavan.access.http.OnlineUserManager;
import com.allavan.data.datacontext.IUserObject;

public class OnlineUserMonitor implements OnlineUserMonitorMBean {

	public IUserObject findOnlineUser(String uniqueId) {
		return OnlineUserManager.getUserObjectsByUniqueId(uniqueId);
	}

	public IUserObject[] listOnlineUsers() {
		return OnlineUserManager.getUserObjects();
	}

}
