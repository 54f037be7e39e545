package com.allavan.system.domain.mbean;

import com.allavan.system.ServerContext;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.group.mbean.GroupOprStatusModel;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.server.mbean.ServerOprStatusModel;
import com.allavan.ext.system.config.OptionsConfig;
import com.allavan.ext.system.config.SupportInfo;
import com.allavan.ext.system.helper.SystemHelper;

import java.util.Locale;

/**
 * 管理域mbean接口
 */
public interface DomainMBean {
	 
	/**
	 * 添加逻辑服务器
	 * 
	 * @param server
	 *            待添加的逻辑服务器
	 * @return ServerOprStatusModel 逻辑服务器管理操作状态模型
	 * @see com.allavan.system.server.mbean.ServerOprStatusModel
	 */
	public ServerOprStatusModel addServer(ServerModel server);

	/**
	 * 删除逻辑服务器
	 * 
	 * @param serverName
	 *            待删除的逻辑服务器名
	 * @return ServerOprStatusModel 逻辑服务器管理操作状态模型
	 * @see com.allavan.system.server.mbean.ServerOprStatusModel
	 */
	public ServerOprStatusModel deleteServer(java.lang.String serverName);

	/**
	 * 更新逻辑服务器
	 * 
	 * @param server
	 *            待更新的逻辑服务器
	 * @return ServerOprStatusModel 逻辑服务器管理操作状态模型
	 * @see com.allavan.system.server.mbean.ServerOprStatusModel
	 */
	public ServerOprStatusModel updateServer(ServerModel server);

	/**
	 * 更新逻辑服务器组
	 * 
	 * @param group
	 *            待更新的逻辑服务器组
	 * @return GroupOprStatusModel 逻辑服务器组管理操作状态模型
	 * @see com.allavan.system.group.mbean.GroupOprStatusModel
	 */
	public GroupOprStatusModel updateGroup(GroupModel group);

	/**
	 * 列出受管的逻辑服务器。
	 * 
	 * @return ServerModel[]
	 */
	public ServerModel[] listServers();

	/**
	 * 列出单机的逻辑服务器。
	 * 
	 * @return ServerModel[]
	 */
	public ServerModel[] listStandAloneServers();

	/**
	 * 根据逻辑服务器名查询逻辑服务器
	 * 
	 * @param serverName
	 *            逻辑服务器名
	 * @return ServerModel
	 */
	public ServerModel findServer(java.lang.String serverName);

	/**
	 * 添加逻辑服务器组
	 * 
	 * @param group
	 *            待添加的逻辑服务器组
	 * @return GroupOprStatusModel 逻辑服务器组管理操作状态模型
	 * @see com.allavan.system.group.mbean.GroupOprStatusModel
	 */
	public GroupOprStatusModel addGroup(GroupModel group);

	/**
	 * 删除逻辑服务器组
	 * 
	 * @param groupName
	 *            待删除的逻辑服务器组名
	 * @return GroupOprStatusModel 逻辑服务器组管理操作状态模型
	 * @see com.allavan.system.group.mbean.GroupOprStatusModel
	 */
	public GroupOprStatusModel deleteGroup(java.lang.String groupName);

	/**
	 * 列出受管的逻辑服务器组。
	 * 
	 * @return GroupModel[]
	 */
	public GroupModel[] listGroups();

	/**
	 * 根据逻辑服务器组名查询逻辑服务器组
	 * 
	 * @param groupName
	 *            逻辑服务器组名
	 * @return GroupModel
	 */
	public GroupModel findGroup(java.lang.String groupName);

	/**
	 * Called with a managed server's name, IP and type, each of which must be non-null or
	 * IllegalArgumentException is thrown. The domain model is returned only after the validity
	 * check passes. Otherwise a RuntimeException is thrown.
	 */
	public DomainModel getDomain(ServerModel server);

	/**
	 * Returns the process-wide instance rather than one created per call.
	 */
	public ServerContext getServerContext();

	public SystemHelper getSystemHelper();

	public SupportInfo getSupportInfo();

	public OptionsConfig getOptionsConfig();
	
	public OptionsConfig getOptionsConfig(Locale locale);

	/**
	 * Re-initialises the domain. Errors are logged and not reported back to the caller.
	 */
	public void reloadDomain();

	/**
	 * 修改管理域的心跳检测时间间隔和次数。
	 * 
	 * @param heartBeatInterval
	 *            心跳间隔时间
	 * @param heartBeatTimes
	 *            心跳检测次数
	 */
	public void modifyHeartBeatParams(int heartBeatInterval, int heartBeatTimes);

	/**
	 * Passed to the domain without validation. DomainModel defaults this interval to 180.
	 */
	public void modifySynchronizingInterval(int synchronizingInterval);
}
