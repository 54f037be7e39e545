/*
 * Reads the actual domain through DomainManager and returns its groups and servers as arrays
 * sorted by the models' own ordering, or resolves a target by name.
 */
package com.allavan.ext.system.helper;

import com.allavan.system.TargetEnv;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.impl.deploy.DomainManager;
import com.allavan.system.server.mbean.ServerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The servers and groups of the current domain, sorted by name.
 */
public class DomainHelper {

	private DomainHelper() {
	}

	public static GroupModel[] listGroups() {
		// Copies before sorting, because Collections.sort sorts in place and the domain's own list
		// must keep its order.
		List<GroupModel> groups = new ArrayList<GroupModel>(DomainManager.getActualDomain().getGroups());
		// Uses GroupModel's compareTo; the sort is stable, so equal groups keep their domain
		// order.
		Collections.sort(groups);
		return groups.toArray(new GroupModel[groups.size()]);
	}

	public static ServerModel[] listServers() {
		return sorted(DomainManager.getActualDomain().getServers());
	}

	public static ServerModel[] listStandAloneServers() {
		return sorted(DomainManager.getActualDomain().getStandAloneServers());
	}

	public static TargetEnv getTarget(String name, boolean isGroup) {
		return DomainManager.getTarget(name, isGroup);
	}

	/**
	 * Shared by both server lists; the copy leaves the domain's list untouched and the sort is
	 * stable for equal servers.
	 */
	private static ServerModel[] sorted(List<ServerModel> servers) {
		List<ServerModel> list = new ArrayList<ServerModel>(servers);
		Collections.sort(list);
		return list.toArray(new ServerModel[list.size()]);
	}
}
