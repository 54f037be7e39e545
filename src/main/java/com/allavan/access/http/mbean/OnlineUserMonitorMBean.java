/*
 * Management interface for listing online users and finding one by its unique id.
 */
package com.allavan.access.http.mbean;

import com.allavan.data.datacontext.IUserObject;

public interface OnlineUserMonitorMBean {
	
	public IUserObject[] listOnlineUsers();
	
	public IUserObject findOnlineUser(String uniqueId);
}
