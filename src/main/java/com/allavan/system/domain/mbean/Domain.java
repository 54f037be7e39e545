/*
 * Exposes domain administration as a JMX MBean, covering logical servers and server groups. Each
 * add or delete first changes the domain through DomainManager and then keeps the local MBean
 * server in step by registering or unregistering the matching Server or Group MBean. Failures
 * after argument checks are recorded on a per-name status model rather than thrown, so callers
 * must inspect the returned model. Queries delegate to DomainManager or DomainHelper. reloadDomain
 * re-initialises DomainManager and then rebuilds every Server, Group and Application MBean from
 * the loaded domain through registerTargets.
 */
package com.allavan.system.domain.mbean;

import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.Application;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.exception.MBeanRegisterException;
import com.allavan.system.exception.MBeanUnregisterException;
import com.allavan.system.exception.ResourceDeleteException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.group.mbean.Group;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.group.mbean.GroupOprStatusModel;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.server.mbean.Server;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.server.mbean.ServerOprStatusModel;
import com.allavan.ext.system.config.OptionsConfig;
import com.allavan.ext.system.config.SupportInfo;
import com.allavan.ext.system.helper.ApplicationHelper;
import com.allavan.ext.system.helper.DomainHelper;
import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.system.impl.deploy.DomainManager;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.impl.rmi.IDeployRMIService;
import com.allavan.system.impl.rmi.RemoteServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * 管理域管理mbean实现类
 * 
 */
public class Domain implements DomainMBean {

	/**
	 * Shared by all instances and by the static registerTargets.
	 */
	private static Logger log = LogFactory.getLogger(Domain.class);

	public Domain() {
	}

	/**
	 * 添加逻辑服务器组
	 * 
	 * @param group
	 *            待添加的逻辑服务器组
	 * @return GroupOprStatusModel 逻辑服务器组管理操作状态模型
	 */
	public GroupOprStatusModel addGroup(GroupModel group) {
		// Only a null argument is thrown to the caller; every later failure is reported through
		// the returned status model.
		if (null == group) {
			throw new IllegalArgumentException("group parameter is null.");
		}
		log.debug("Begin to add group " + group.getName()
				+ " to domain.");
		// The status model is created before any work so that each exit path returns it, with an
		// exception set when a step failed.
		GroupOprStatusModel ret = new GroupOprStatusModel(group.getName());
		try {
			// The domain is changed first; if this throws, the method returns before any MBean is
			// registered.
			DomainManager.addGroup(group);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}
		try {
			MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
			ObjectName objName = JMXHelper.newGroupObjName(group.getName());
			// The group is looked up again by name in the actual domain, and the model found there
			// is the one wrapped by the new Group MBean.
			GroupModel actGroup = DomainManager.getActualDomain().getGroup(
					group.getName());
			mbs.registerMBean(new Group(actGroup), objName);
			log.debug("Register " + group.getName() + "' MBean "
					+ objName.getCanonicalName()
					+ " to mbean server.");
		} catch (Exception e) {
			// Registration failure leaves the group in the domain without an MBean; the cause is
			// wrapped with the resource kind "group" and its name.
			MBeanRegisterException e1 = new MBeanRegisterException("group",
					group.getName(), e);
			log.error(e1);
			ret.setException(e1);
			return ret;
		}
		log.debug("Added group " + group.getName()
				+ " to domain.");
		return ret;
	}

	/**
	 * 添加逻辑服务器
	 * 
	 * @param server
	 *            待添加的逻辑服务器
	 * @return ServerOprStatusModel 逻辑服务器管理操作状态模型
	 */
	public ServerOprStatusModel addServer(ServerModel server) {
		if (null == server) {
			throw new IllegalArgumentException("server parameter is null.");
		}
		log.debug("Begin to add server " + server.getName()
				+ " to domain.");
		// Same two-step flow as addGroup: change the domain, then register a Server MBean on the
		// model held by the actual domain.
		ServerOprStatusModel ret = new ServerOprStatusModel(server.getName());
		try {
			DomainManager.addServer(server);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}
		try {
			MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
			ObjectName objName = JMXHelper.newServerObjName(server.getName());
			ServerModel actServer = DomainManager.getActualDomain().getServer(
					server.getName());
			mbs.registerMBean(new Server(actServer), objName);
			log.debug("Register " + server.getName() + "' MBean "
					+ objName.getCanonicalName()
					+ " to mbean server.");
		} catch (Exception e) {
			// The server has already been added to the domain at this point, so only the MBean is
			// absent.
			MBeanRegisterException e1 = new MBeanRegisterException("server",
					server.getName(), e);
			log.error(e1);
			ret.setException(e1);
			return ret;
		}
		log.debug("Added server " + server.getName()
				+ " to domain.");
		return ret;
	}

	/**
	 * 根据逻辑服务器名查询逻辑服务器
	 * 
	 * @param serverName
	 *            逻辑服务器名
	 * @return ServerModel
	 */
	public ServerModel findServer(String serverName) {
		if (null == serverName) {
			throw new IllegalArgumentException(
					"serverName parameter is null.");
		}
		// Returns whatever DomainManager yields for the name; no not-found handling is done here.
		return DomainManager.getServer(serverName);
	}

	/**
	 * 根据逻辑服务器组名查询逻辑服务器组
	 * 
	 * @param groupName
	 *            逻辑服务器组名
	 * @return GroupModel
	 */
	public GroupModel findGroup(java.lang.String groupName) {
		if (null == groupName) {
			throw new IllegalArgumentException("groupName parameter is null.");
		}
		return DomainManager.getGroup(groupName);
	}

	/**
	 * 列出受管的逻辑服务器组。
	 * 
	 * @return GroupModel[]
	 */
	public GroupModel[] listGroups() {
		// Pure delegation to DomainHelper, as in the two list methods below.
		return DomainHelper.listGroups();
	}

	/**
	 * 列出受管的逻辑服务器。
	 * 
	 * @return ServerModel[]
	 */
	public ServerModel[] listServers() {
		return DomainHelper.listServers();
	}

	/**
	 * 列出单机的逻辑服务器。
	 * 
	 * @return ServerModel[]
	 */
	public ServerModel[] listStandAloneServers() {
		return DomainHelper.listStandAloneServers();
	}

	/**
	 * 删除逻辑服务器组
	 * 
	 * @param groupName
	 *            待删除的逻辑服务器组名
	 * @return GroupOprStatusModel 逻辑服务器组管理操作状态模型
	 */
	public GroupOprStatusModel deleteGroup(java.lang.String groupName) {
		if (null == groupName) {
			throw new IllegalArgumentException("groupName parameter is null.");
		}
		log.debug("Begin to delete group " + groupName
				+ " from domain.");
		GroupOprStatusModel ret = new GroupOprStatusModel(groupName);
		try {
			// The ResourceDeleteException catch must come before the generic one: that failure is
			// recorded but the method still goes on to unregister the MBean, while any other
			// exception aborts at once.
			DomainManager.deleteGroup(groupName);
		} catch (ResourceDeleteException e) {
			log.error(e);
			ret.setException(e);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}
		try {
			MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
			// Unregistering happens only when a matching name is found, so a group without an
			// MBean is not treated as an error.
			ObjectName objName = JMXHelper.findObjectName(mbs, JMXHelper
					.newGroupObjName(groupName));
			if (objName != null) {
				mbs.unregisterMBean(objName);
				log.debug("Unregister "
						+ objName.getCanonicalName()
						+ " from admin server's mbean server.");
			}
		} catch (Exception e) {
			MBeanUnregisterException e1 = new MBeanUnregisterException("group",
					groupName, e);
			log.error(e1);
			ret.setException(e1);
			return ret;
		}
		log.debug("Deleted group " + groupName
				+ " from domain.");
		return ret;
	}

	/**
	 * 删除逻辑服务器
	 * 
	 * @param serverName
	 *            待删除的逻辑服务器名
	 * @return ServerOprStatusModel 逻辑服务器管理操作状态模型
	 */
	public ServerOprStatusModel deleteServer(java.lang.String serverName) {
		if (null == serverName) {
			throw new IllegalArgumentException("serverName parameter is null.");
		}
		log.debug("Begin to delete server " + serverName
				+ " from domain.");
		ServerOprStatusModel ret = new ServerOprStatusModel(serverName);
		// A missing server is reported as a warning with processed set to false, not as an
		// exception.
		ServerModel server = DomainManager.getServer(serverName);
		if (server == null) {
			ret.setWarning(new ResourceNotFoundException("server", serverName));
			ret.setProcessed(false);
			log.warn("server " + serverName
					+ " not found when deleteServer()");
			return ret;
		}
		// Before removal, an active server is asked over RMI to restore itself to the admin side;
		// lookup and call failures are only logged and deletion continues.
		if (DomainManager.isActiveServer(server.getName())) {
			IDeployRMIService rmi = null;
			try {
				// 给被管服务器发送服务恢复请求
				rmi = RemoteServiceFactory.getDeployService(server.getIp(),
						server.getAdminPort());
			} catch (Exception e) {
				log.warn(e);
			}
			try {
				// rmi stays null when the service lookup above failed.
				if (rmi != null)
					rmi.restoreToAdmin();
			} catch (Exception e) {
				log.error(e);
			}
		}
		// Group membership picks the path: only a stand-alone server has its Server MBean
		// unregistered here, and it is removed with deleteServer, while a group member is removed
		// through deleteServerFromGroup.
		String groupName = server.getGroupName();
		if ((server != null) && (groupName == null)) {
			try {
				MBeanServer mbs = LocalMBeanServerFactory
						.getLocalMBeanServer();
				ObjectName objName = JMXHelper.findObjectName(mbs, JMXHelper
						.newServerObjName(serverName));
				if (objName != null) {
					mbs.unregisterMBean(objName);
					log.debug("Unregister "
							+ objName.getCanonicalName()
							+ " from admin server's mbean server.");
				}
			} catch (Exception e) {
				// When unregistering fails the method returns before the domain delete, so the
				// server stays in the domain.
				MBeanUnregisterException e1 = new MBeanUnregisterException(
						"server", serverName, e);
				log.error(e1);
				ret.setException(e1);
				return ret;
			}
		}
		try {
			if (groupName != null) {
				DomainManager.deleteServerFromGroup(groupName, serverName);
			} else {
				DomainManager.deleteServer(serverName);
			}

		} catch (ResourceDeleteException e) {
			log.error(e);
			ret.setException(e);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}

		log.debug("Deleted server " + serverName
				+ " from domain.");
		return ret;
	}

	/**
	 * 更新逻辑服务器
	 * 
	 * @param server
	 *            待更新的逻辑服务器
	 * @return ServerOprStatusModel 逻辑服务器管理操作状态模型
	 */
	public ServerOprStatusModel updateServer(ServerModel server) {
		if (null == server) {
			throw new IllegalArgumentException("server parameter is null.");
		}
		// The name is required because the status model and the DomainManager update are keyed by
		// it.
		if (server.getName() == null) {
			throw new IllegalArgumentException(
					"serverName in group parameter is null.");
		}
		log.debug("Begin to update server " + server.getName()
				+ " in domain.");
		ServerOprStatusModel ret = new ServerOprStatusModel(server.getName());
		try {
			DomainManager.updateServer(server);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}
		log.debug("Updated server " + server.getName()
				+ " in domain.");
		return ret;
	}

	/**
	 * 更新逻辑服务器组
	 * 
	 * @param group
	 *            待更新的逻辑服务器组
	 * @return GroupOprStatusModel 逻辑服务器组管理操作状态模型
	 */
	public GroupOprStatusModel updateGroup(GroupModel group) {
		if (null == group) {
			throw new IllegalArgumentException("group parameter is null.");
		}
		if (group.getName() == null) {
			throw new IllegalArgumentException(
					"groupName in group parameter is null.");
		}
		log.debug("Begin to update group " + group.getName()
				+ " in domain.");
		GroupOprStatusModel ret = new GroupOprStatusModel(group.getName());
		try {
			DomainManager.updateGroup(group);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}
		log.debug("Updated group " + group.getName()
				+ " in domain.");
		return ret;
	}

	/**
	 * 被管服务器将自身的参数发送到管理端，校验通过后返回管理端的域模型。
	 * 
	 * @param server
	 *            被管服务器，名称、IP和类型不能为空
	 * @return DomainModel
	 */
	public DomainModel getDomain(ServerModel server) {
		// The remote server must supply name, IP and type; each missing field is rejected with its
		// own message.
		if (null == server) {
			throw new IllegalArgumentException("server parameter is null.");
		}
		String name = server.getName();
		String ip = server.getIp();
		String type = server.getType();
		if (null == name) {
			throw new IllegalArgumentException("server'name parameter is null.");
		}
		if (null == ip) {
			throw new IllegalArgumentException("server'ip parameter is null.");
		}
		if (null == type) {
			throw new IllegalArgumentException("server'type parameter is null.");
		}
		try {
			// The validity check must pass before the domain is returned; any failure is logged
			// and rethrown unchecked, so the caller gets no model.
			DomainManager.managedServerValidCheck(server);
			return DomainManager.getDomain();
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * This accessor and the three below hand out the process-wide singleton instances.
	 */
	public ServerContext getServerContext() {
		return ServerContext.getInstance();
	}

	public SystemHelper getSystemHelper() {
		return SystemHelper.getInstance();
	}

	public OptionsConfig getOptionsConfig() {
		return OptionsConfig.getInstance();
	}

	public SupportInfo getSupportInfo() {
		return SupportInfo.getInstance();
	}

	/**
	 * Reinitialises DomainManager and then rebuilds all MBeans; errors are only logged, so the
	 * caller cannot tell if the reload failed.
	 */
	public void reloadDomain() {
		try {
			DomainManager.init();
			registerTargets();
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * (Re)registers the Server MBean of each stand-alone server, the Group MBean of each group and
	 * the Application MBeans of their applications, on the models of the loaded domain.
	 */
	public static void registerTargets() throws Exception {
		// Every name matching the first domain pattern is unregistered first, so the registrations
		// below do not collide with MBeans left from a previous load.
		MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
		for (ObjectName name : mbs.queryNames(JMXHelper.newDomainObjNamePatterns()[0], null)) {
			mbs.unregisterMBean(name);
		}
		// Stand-alone servers and groups are both collected as TargetEnv so that their
		// applications can be registered in a single pass afterwards.
		List<TargetEnv> targets = new ArrayList<TargetEnv>();
		for (ServerModel s : DomainHelper.listStandAloneServers()) {
			mbs.registerMBean(new Server(s), JMXHelper.newServerObjName(s.getName()));
			targets.add(s);
		}
		for (GroupModel g : DomainHelper.listGroups()) {
			mbs.registerMBean(new Group(g), JMXHelper.newGroupObjName(g.getName()));
			targets.add(g);
		}
		// Example: two stand-alone servers and one group holding three applications give two
		// Server MBeans, one Group MBean and three Application MBeans under that group. Any
		// exception propagates and leaves the MBeans registered so far in place.
		for (TargetEnv t : targets) {
			for (ApplicationModel a : ApplicationHelper.listApplications(t)) {
				mbs.registerMBean(new Application(t.getName(), t.isGroup(), a.getName()),
						JMXHelper.newAppObjName(t, a.getName()));
			}
		}
	}

	/**
	 * 修改管理域的心跳检测时间间隔和次数。
	 * 
	 * @param heartBeatInterval
	 *            心跳间隔时间
	 * @param heartBeatTimes
	 *            心跳检测次数
	 */
	public void modifyHeartBeatParams(int heartBeatInterval, int heartBeatTimes) {
		// Pure delegation; no range check is made on either value here.
		DomainManager.modifyHeartBeatParams(heartBeatInterval, heartBeatTimes);
	}

	public void modifySynchronizingInterval(int synchronizingInterval) {
		DomainManager.modifySynchronizingInterval(synchronizingInterval);
	}

	/**
	 * Locale-specific variant of getOptionsConfig().
	 */
	public OptionsConfig getOptionsConfig(Locale locale) {
		return OptionsConfig.getInstance(locale);
	}
}
