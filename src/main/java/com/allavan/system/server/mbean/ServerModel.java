/*
 * Holds the state of one server on top of TargetEnv, which supplies its name, type and version.
 * That state is its address, JNDI port, admin role and port, group, lifecycle timestamps and
 * active flag. The model always reports itself as a non-group target, orders itself by name
 * without regard to case, and copies itself field by field in clone.
 */
package com.allavan.system.server.mbean;

import com.allavan.system.TargetEnv;

import java.util.Date;

public class ServerModel extends TargetEnv implements Comparable<ServerModel>, Cloneable {

	private static final long serialVersionUID = -7320392189064667395L;

	private String ip;

	private int jndiPort;

	private boolean isAdminServer = false;

	/**
	 * Starts at -1 and stays there until setAdminPort is called, while jndiPort starts at 0.
	 */
	private int adminPort = -1;

	private String groupName;

	private Date startupTime;

	private Date stopTime;

	private Date lastActiveTime;

	private boolean active = false;

	public ServerModel() {

	}

	public ServerModel(String name) {
		super(name, false);
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getJndiPort() {
		return jndiPort;
	}

	public void setJndiPort(int jndiPort) {
		this.jndiPort = jndiPort;
	}

	public boolean isAdminServer() {
		return isAdminServer;
	}

	public void setAdminServer(boolean isAdminServer) {
		this.isAdminServer = isAdminServer;
	}

	public int getAdminPort() {
		return adminPort;
	}

	public void setAdminPort(int adminPort) {
		this.adminPort = adminPort;
	}

	@Override
	public boolean isGroup() {
		// Always false, whatever group name is set; groupName only records membership.
		return false;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public Date getStartupTime() {
		return this.startupTime;
	}

	public void setStartupTime(Date startupTime) {
		this.startupTime = startupTime;
	}

	@Override
	public int compareTo(ServerModel o) {
		// "Node1" and "node1" compare as 0, so sorting ignores case. If either name is null, this
		// throws NullPointerException.
		return this.getName().compareToIgnoreCase(o.getName());
	}

	public Date getLastActiveTime() {
		return lastActiveTime;
	}

	public void setLastActiveTime(Date lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	/**
	 * Builds a new instance instead of calling super.clone(). The Date fields are shared with the
	 * source, not copied.
	 */
	public ServerModel clone() {
		// Only name, type and version come from TargetEnv here; every other field is copied one by
		// one below, so a field added to this class must also be added to this list.
		ServerModel clonedOne = new ServerModel(this.getName());
		clonedOne.setIp(this.ip);
		clonedOne.setJndiPort(this.jndiPort);
		clonedOne.setType(this.getType());
		clonedOne.setVersion(this.getVersion());
		clonedOne.setAdminServer(this.isAdminServer);
		clonedOne.setAdminPort(this.adminPort);
		clonedOne.setGroupName(this.groupName);
		clonedOne.setStartupTime(this.startupTime);
		clonedOne.setStopTime(this.stopTime);
		clonedOne.setLastActiveTime(this.lastActiveTime);
		clonedOne.setActive(this.active);
		return clonedOne;
	}

	public Date getStopTime() {
		return stopTime;
	}

	public void setStopTime(Date stopTime) {
		this.stopTime = stopTime;
	}

	public String toString() {
		return getName() + ":" + getIp();
	}

}
