/*
 * Holds a domain in memory for serialization and copying: its name, its servers and groups, the
 * heartbeat and synchronizing settings, and a change timestamp. Adding, removing and updating
 * servers or groups set the timestamp to the current time in milliseconds, while plain setters
 * leave it alone. Lookups match names exactly; the hasXIgnorCase checks compare lower-cased names.
 * clone builds an independent model from clones of each server and group.
 */
package com.allavan.system.domain.mbean;

import com.allavan.system.Constants;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.server.mbean.ServerModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理域模型类
 * 
 */

public class DomainModel implements Serializable, Cloneable {

	public static final long serialVersionUID = 1L;

	/**
	 * 域配置文件名称: "domain.xml"
	 */
	public static final String DOMAIN_CONFIG_FILE = "domain.xml";

	/**
	 * 受管域配置文件名称: "domain_managed.xml"
	 */
	public static final String DOMAIN_CONFIG_FILE_MANAGED = "domain_managed.xml";

	/** 管理域名称 */
	private String name = Constants.DEFAULT_EOS_DOMAIN_NAME;

	/** 受此管理域管理的逻辑服务器列表 */
	private List<ServerModel> servers = new ArrayList<ServerModel>(1);

	/** 受此管理域管理的逻辑服务器组列表 */
	private List<GroupModel> groups = new ArrayList<GroupModel>(1);

	/** 心跳检测时间间隔(默认30) */
	private int heartBeatInterval = 30;

	/** 心跳检测次数(默认2次) */
	private int heartBeatTimes = 2;

	/** 同步时间间隔(默认180) */
	private int synchronizingInterval = 180;

	/** 时间戳，域数据每次变更时更新 */
	private long timestamp = 0;

	/**
	 * 获取服务器组
	 * 
	 * @return List
	 */
	public List<GroupModel> getGroups() {
		// Returns the live internal list, so changes made through it do not update the timestamp.
		return groups;
	}

	/**
	 * 设置服务器组
	 * 
	 * @param groups
	 */
	public void setGroups(List<GroupModel> groups) {
		// Appends to the existing list instead of replacing it; calling this twice with the same
		// list adds each group twice.
		if (groups == null)
			return;
		for (GroupModel group : groups) {
			this.groups.add(group);
		}
	}

	/**
	 * 获取服务器
	 * 
	 * @return List
	 */
	public List<ServerModel> getServers() {
		return servers;
	}

	/**
	 * 设置服务器
	 * 
	 * @param servers
	 */
	public void setServers(List<ServerModel> servers) {
		// Same append behaviour as setGroups: a null list is ignored and entries are added, never
		// replaced.
		if (servers == null)
			return;
		for (ServerModel server : servers) {
			this.servers.add(server);
		}
	}

	/**
	 * 获取单机服务器
	 * 
	 * @return List
	 */
	public List<ServerModel> getStandAloneServers() {
		// A new list is built on each call, holding every server whose group name is null.
		List<ServerModel> standAloneServers = new ArrayList<ServerModel>(5);
		if (servers != null && servers.size() > 0) {
			for (ServerModel server : servers) {
				if (server.getGroupName() == null) {
					standAloneServers.add(server);
				}
			}
		}
		return standAloneServers;
	}

	/**
	 * 获取域名
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置域名
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取组信息
	 * 
	 * @param name
	 * @return GroupModel
	 */
	public GroupModel getGroup(String name) {
		// A null name returns null at once rather than failing in the loop.
		if (name == null)
			return null;
		if (groups == null || groups.size() == 0)
			return null;
		for (GroupModel group : groups) {
			String groupName = group.getName();
			// Exact, case-sensitive match; the first group with that name wins.
			if (groupName.equals(name)) {
				return group;
			}
		}
		return null;
	}

	public void updateServer(ServerModel server) {
		ServerModel oldServer = getServer(server.getName());
		// An unknown server name is a silent no-op, and the timestamp is not touched.
		if (oldServer == null) {
			return;
		}
		// 组内服务器不更新TYPE和VERSION
		if (null == oldServer.getGroupName()) {
			// Only a stand-alone server takes a new type and version; a server inside a group
			// keeps the group's values and gets only its IP updated.
			oldServer.setType(server.getType());
		}
		oldServer.setIp(server.getIp());
		if (null == oldServer.getGroupName()) {
			oldServer.setVersion(server.getVersion());
		}
		updateTimestamp();

	}

	public void updateGroup(GroupModel group) {
		GroupModel oldGroup = getGroup(group.getName());
		if (oldGroup == null) {
			return;
		}
		// Example: updating a group to a new type and version copies both onto every member, then
		// updateServer copies each member's IP onto the domain-level server of the same name, if
		// one exists.
		oldGroup.setCluster(group.isCluster());
		// 更新组的类型
		oldGroup.setType(group.getType());
		// 更新组的VERSION
		oldGroup.setVersion(group.getVersion());
		oldGroup.setClusterAdminServerIP(group.getClusterAdminServerIP());
		oldGroup.setClusterAdminServerPort(group.getClusterAdminServerPort());
		// 更新服务器的类型和版本
		List<ServerModel> servers = oldGroup.getServers();
		for (ServerModel server : servers) {
			server.setType(group.getType());
			server.setVersion(group.getVersion());
			// The member itself is passed in, so updateServer matches it by name against the
			// domain's server list.
			this.updateServer(server);
		}
		updateTimestamp();
	}

	/**
	 * 获取服务
	 * 
	 * @param name
	 * @return ServerModel
	 */
	public ServerModel getServer(String name) {
		for (ServerModel server : getServers()) {
			// A null name finds nothing, since equals(null) is false.
			if (server.getName().equals(name))
				return server;
		}
		return null;
	}

	/**
	 * 是否存在该服务器，忽略大小写
	 * 
	 * @param name
	 * @return boolean
	 */
	public boolean hasServerIgnorCase(String name) {
		for (ServerModel server : getServers()) {
			// Both names are lower-cased with the default locale; a null name throws
			// NullPointerException.
			if (server.getName().toLowerCase().equals(name.toLowerCase()))
				return true;
		}
		return false;
	}

	/**
	 * 是否存在该组，忽略大小写
	 * 
	 * @param name
	 * @return boolean
	 */
	public boolean hasGroupIgnorCase(String name) {
		for (GroupModel group : getGroups()) {
			if (group.getName().toLowerCase().equals(name.toLowerCase()))
				return true;
		}
		return false;
	}

	/**
	 * 增加组
	 * 
	 * @param group
	 */
	public void addGroup(GroupModel group) {
		// No duplicate check is made; callers decide whether a name already exists, for example
		// with hasGroupIgnorCase.
		this.groups.add(group);
		updateTimestamp();
	}

	/**
	 * 删除组
	 * 
	 * @param groupName
	 */
	public void removeGroup(String groupName) {
		if (groups == null)
			return;
		GroupModel groupDeleted = null;
		for (GroupModel group : groups) {
			// The match is found first and removed after the loop, so the list is not changed
			// while it is being iterated.
			if (groupName.equals(group.getName())) {
				groupDeleted = group;
				break;
			}
		}
		if (groupDeleted != null)
			this.groups.remove(groupDeleted);
		// The timestamp is updated even when no group matched.
		updateTimestamp();
	}

	/**
	 * 删除服务
	 * 
	 * @param serverName
	 */
	public void removeServer(String serverName) {
		if (servers == null)
			return;
		for (ServerModel server : servers) {
			if (serverName.equals(server.getName())) {
				// The break right after removal stops the iteration before the iterator sees the
				// changed list.
				this.servers.remove(server);
				break;
			}
		}
		// As in removeGroup, the timestamp changes whether or not a server was removed.
		updateTimestamp();
	}

	/**
	 * 拷贝
	 * 
	 * @return DomainModel
	 */
	public DomainModel clone() {
		DomainModel newdomain = new DomainModel();
		newdomain.setName(this.getName());
		newdomain.setHeartBeatInterval(this.getHeartBeatInterval());
		newdomain.setHeartBeatTimes(this.getHeartBeatTimes());
		newdomain.setSynchronizingInterval(this.getSynchronizingInterval());
		// 拷贝服务器列表
		for (ServerModel server : this.getServers()) {
			// addServer and addGroup each reset the copy's timestamp, so the original timestamp is
			// copied last to restore it.
			newdomain.addServer(server.clone());
		}
		// 拷贝服务器组列表
		for (GroupModel group : this.getGroups()) {
			newdomain.addGroup(group.clone());
		}
		newdomain.setTimestamp(this.getTimestamp());

		return newdomain;
	}

	/**
	 * 增加服务
	 * 
	 * @param server
	 */
	public void addServer(ServerModel server) {
		// Appends without a duplicate check and marks the domain as changed.
		this.servers.add(server);
		updateTimestamp();
	}

	/**
	 * 获取心跳间隔
	 * 
	 * @return int
	 */
	public int getHeartBeatInterval() {
		return heartBeatInterval;
	}

	/**
	 * 设置心跳间隔
	 * 
	 * @param i
	 */
	public void setHeartBeatInterval(int i) {
		// Plain setters like this one do not update the timestamp.
		heartBeatInterval = i;
	}

	/**
	 * 获取心跳次数
	 * 
	 * @return int
	 */
	public int getHeartBeatTimes() {
		return heartBeatTimes;
	}

	/**
	 * 设置心跳次数
	 * 
	 * @param i
	 */
	public void setHeartBeatTimes(int i) {
		heartBeatTimes = i;
	}

	/**
	 * 获取同步时间间隔
	 * 
	 * @return int
	 */
	public int getSynchronizingInterval() {
		return synchronizingInterval;
	}

	/**
	 * 设置同步时间间隔
	 * 
	 * @param synchronizingInterval
	 */
	public void setSynchronizingInterval(int synchronizingInterval) {
		this.synchronizingInterval = synchronizingInterval;
	}

	/**
	 * 获取时间戳
	 * 
	 * @return long
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 设置时间戳
	 * 
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 更新时间戳
	 * 
	 */
	public void updateTimestamp() {
		// Wall-clock milliseconds, so two changes within the same millisecond share one value.
		timestamp = System.currentTimeMillis();
	}

}
