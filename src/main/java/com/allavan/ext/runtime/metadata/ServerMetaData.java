/*
 * Describes a server or group: its address, admin flag and port, group name, and the applications
 * found on it. The applications array is only stored, and lookups by application name scan it
 * through NamedMetaData.
 */
package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.IServerMetaData;

/**
 * A server (or group) of the domain and the applications found on it.
 */
public class ServerMetaData extends NamedMetaData implements IServerMetaData {

	private static final long serialVersionUID = 1L;

	private String ip;

	private boolean adminServer;

	private int adminPort;

	private String groupName;

	private boolean group;

	/**
	 * Empty until set, so on a fresh server getApplicationNames returns an empty array and
	 * getApplicationMetaData returns null.
	 */
	private IApplicationMetaData[] applicationMetaDatas = new IApplicationMetaData[0];

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isAdminServer() {
		return adminServer;
	}

	public void setAdminServer(boolean adminServer) {
		this.adminServer = adminServer;
	}

	public int getAdminPort() {
		return adminPort;
	}

	public void setAdminPort(int adminPort) {
		this.adminPort = adminPort;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public IApplicationMetaData[] getApplicationMetaDatas() {
		return applicationMetaDatas;
	}

	public void setApplicationMetaDatas(IApplicationMetaData[] applicationMetaDatas) {
		// Stores the array as given and does not call setServerMetaData on the applications.
		this.applicationMetaDatas = applicationMetaDatas;
	}

	public String[] getApplicationNames() {
		return names(applicationMetaDatas);
	}

	public IApplicationMetaData getApplicationMetaData(String applicationName) {
		// Returns the first application whose name matches, or null.
		return find(applicationMetaDatas, applicationName);
	}
}
