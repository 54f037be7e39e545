/*
 * Builds metadata objects for the servers of the domain, the applications deployed on a server,
 * and the contributions, SDO types, business components, page flows and services inside them.
 * Server and application lists are copied field by field from models returned by DomainHelper,
 * ApplicationHelper or a server's deployer MBean. The deeper lists come from an
 * ApplicationMetaDataManagerMBean chosen by the private getMetaDataManagerMBean overloads: a local
 * ApplicationMetaDataManager when no server is given or the target is this server and application,
 * otherwise a JMX proxy to the remote one. After fetching, each public method stores the result on
 * the parent passed in, casting it to the concrete metadata class. All public methods are
 * synchronized on the class, so only one such lookup runs at a time.
 */
package com.allavan.runtime.metadata;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.metadata.mbean.ApplicationMetaDataManager;
import com.allavan.runtime.metadata.mbean.ApplicationMetaDataManagerMBean;
import com.allavan.system.ServerContext;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.management.MBeanServerAccessor;
import com.allavan.system.management.MBeanServerFactory;
import com.allavan.system.management.ObjectNameFactory;
import com.allavan.system.server.mbean.ServerDeployerMBean;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.ext.runtime.metadata.ApplicationMetaData;
import com.allavan.ext.runtime.metadata.ContributionMetaData;
import com.allavan.ext.runtime.metadata.ServerMetaData;
import com.allavan.ext.system.helper.ApplicationHelper;
import com.allavan.ext.system.helper.DomainHelper;
import com.allavan.ext.system.management.JmxServiceUrlHelper;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * MetaData信息帮助类
 * 
 */
public final class MetaDataHelper {

	/**
	 * 获取域内管理的服务器集合的元数据。
	 * 
	 * @return
	 */
	public static synchronized IServerMetaData[] getManagedServerMetaDatas() {
		// Produces one ServerMetaData per ServerModel, in the same order, copying admin port,
		// admin flag, group name, IP, name and group flag.
		ServerModel[] serverModels = DomainHelper.listServers();
		IServerMetaData[] metaDatas = new IServerMetaData[serverModels.length];
		int index = 0;
		for (ServerModel model : serverModels) {
			ServerMetaData metaData = new ServerMetaData();
			metaData.setAdminPort(model.getAdminPort());
			metaData.setAdminServer(model.isAdminServer());
			metaData.setGroupName(model.getGroupName());
			metaData.setIp(model.getIp());
			metaData.setName(model.getName());
			metaData.setGroup(model.isGroup());
			metaDatas[index++] = metaData;
		}
		return metaDatas;
	}

	/**
	 * 指定的服务器已经部署运行的程序
	 * 
	 * @param serverMetaData
	 * @return
	 */
	public static synchronized IApplicationMetaData[] getApplicationMetaDatas(IServerMetaData serverMetaData) {
		ApplicationModel[] applicationModels = null;
		// Three sources: a null server lists applications with no target, a group lists them for
		// the group's target, and a single server is asked directly through its deployer MBean at
		// its IP and admin port.
		if( serverMetaData == null ){
			applicationModels = ApplicationHelper.listApplications();
		} else if (serverMetaData.isGroup()) {
			applicationModels = ApplicationHelper.listApplications(DomainHelper.getTarget(serverMetaData.getGroupName(), true));
		} else {
			// the server answers for itself, the application started with it included
			applicationModels = MBeanServerAccessor.newProxyInstance(MBeanServerFactory.getMBeanServer(serverMetaData.getIp(),
					serverMetaData.getAdminPort(), MetaDataHelper.class.getClassLoader()),
					JMXHelper.newServerDeployerObjName(), ServerDeployerMBean.class).listUserApplications();
		}
		// Each result points back to serverMetaData, which is null when no server was given.
		IApplicationMetaData[] metaDatas = new IApplicationMetaData[applicationModels.length];
		int index = 0;
		for (ApplicationModel model : applicationModels) {
			ApplicationMetaData metaData = new ApplicationMetaData();
			metaData.setName(model.getName());
			metaData.setWebContext(model.getWebCtxPath());
			metaData.setStatus(model.getDeployStatus());
			metaData.setServerMetaData(serverMetaData);
			metaDatas[index++] = metaData;
		}
		/** 建立关联关系 */
		if(serverMetaData != null){
			((ServerMetaData)serverMetaData).setApplicationMetaDatas(metaDatas);
		}
		return metaDatas;
	}

	/**
	 * 获取指定程序中的所有贡献包的元数据描述
	 * 
	 * @param applicationMetaData
	 * @return
	 */
	public static synchronized IContributionMetaData[] getContributionMetaDatas(IApplicationMetaData applicationMetaData) {
		// A null application leads to the local manager; otherwise the server and name on the
		// application decide whether the manager is local or remote.
		IContributionMetaData[] contributionMetaDatas = getMetaDataManagerMBean(applicationMetaData).getContributionMetaDatas();
		/** 建立关联关系 */
		if(applicationMetaData != null){
			((ApplicationMetaData)applicationMetaData).setContributionMetaDatas(contributionMetaDatas);
		}
		return contributionMetaDatas;
	}

	/**
	 * 获取指定程序中的所有SDO类型的元数据描述
	 * 
	 * @param applicationMetaData
	 * @return
	 */
	public static synchronized ISDOTypeMetaData[] getSDOTypeMetaDatas(IApplicationMetaData applicationMetaData) {
		// Resolved the same way as contributions, through the application's server and name.
		ISDOTypeMetaData[] sdoTypeMetaDatas = getMetaDataManagerMBean(applicationMetaData).getSDOTypeMetaDatas();
		/** 建立关联关系 */
		if(applicationMetaData != null){
			((ApplicationMetaData)applicationMetaData).setSDOTypeMetaDatas(sdoTypeMetaDatas);
		}
		return sdoTypeMetaDatas;
	}

	/**
	 * 获取指定贡献包中的所有业务组件的元数据描述
	 * 
	 * @param contributionMetaData
	 * @return
	 */
	public static synchronized IBizMetaData[] getBizMetaDatas(IContributionMetaData contributionMetaData) {
		// The contribution is passed to the manager, which is found through the contribution's
		// application metadata.
		IBizMetaData[] bizMetaDatas = getMetaDataManagerMBean(contributionMetaData).getBizMetaDatas(contributionMetaData);
		/** 建立关联关系 */
		if(contributionMetaData != null){
			((ContributionMetaData)contributionMetaData).setBizMetaDatas(bizMetaDatas);
		}
		return bizMetaDatas;
	}

	/**
	 * 获取指定贡献包中的所有PageFlow的元数据描述
	 * 
	 * @param contributionMetaData
	 * @return
	 */
	public static synchronized IPageFlowMetaData[] getPageFlowMetaDatas(IContributionMetaData contributionMetaData) {
		// Uses the same manager lookup as the business components above.
		IPageFlowMetaData[] pageflowMetaDatas = getMetaDataManagerMBean(contributionMetaData).getPageFlowMetaDatas(contributionMetaData);
		/** 建立关联关系 */
		if(contributionMetaData != null){
			((ContributionMetaData)contributionMetaData).setPageFlowMetaDatas(pageflowMetaDatas);
		}
		return pageflowMetaDatas;
	}

	/**
	 * 获取指定贡献包中的所有Service的元数据描述
	 * 
	 * @param contributionMetaData
	 * @return
	 */
	public static synchronized IServiceMetaData[] getServiceMetaDatas(IContributionMetaData contributionMetaData) {
		// Uses the same manager lookup as the business components above.
		IServiceMetaData[] serviceMetaDatas = getMetaDataManagerMBean(contributionMetaData).getServiceMetaDatas(contributionMetaData);
		/** 建立关联关系 */
		if(contributionMetaData != null){
			((ContributionMetaData)contributionMetaData).setServiceMetaDatas(serviceMetaDatas);
		}
		return serviceMetaDatas;
	}

	/**
	 * A null contribution becomes a null application, which in turn leads to the local manager.
	 */
	private static ApplicationMetaDataManagerMBean getMetaDataManagerMBean(IContributionMetaData contributionMetaData) {
		return getMetaDataManagerMBean(contributionMetaData == null ? null
				: contributionMetaData.getApplicationMetaData());
	}

	private static ApplicationMetaDataManagerMBean getMetaDataManagerMBean(IApplicationMetaData applicationMetaData) {
		// An application without server metadata also resolves to the local manager.
		IServerMetaData serverMetaData = applicationMetaData == null ? null : applicationMetaData.getServerMetaData();
		return getMetaDataManagerMBean(serverMetaData, applicationMetaData == null ? null : applicationMetaData.getName());
	}

	private static ApplicationMetaDataManagerMBean getMetaDataManagerMBean(IServerMetaData metaData, String applicationName) {
		if (metaData == null) {
			return new ApplicationMetaDataManager();
		} else {
			String mbeanServerIp = metaData.getIp();
			int mbeanPort = metaData.getAdminPort();
			String currentServerIp = ServerContext.getInstance().getLocalIP();
			int currentAdminPort = ServerContext.getInstance().getAdminPort();
			
			// A null, empty or whitespace-only name falls back to the current application's name,
			// so the comparison below then depends only on IP and port.
			if (applicationName == null || applicationName.trim().equals("")){
				applicationName = ApplicationContext.getInstance().getAppName();
			}

			if (!currentServerIp.equals(mbeanServerIp) || currentAdminPort != mbeanPort
				|| !applicationName.equals(ApplicationContext.getInstance().getAppName())) {
				// 获取远程服务器的MBean
				MBeanServerConnection mbsc = MBeanServerFactory.getMBeanServer(JmxServiceUrlHelper.buildServiceUrl("rmi",
						mbeanServerIp, mbeanPort, null), null, null, MetaDataHelper.class.getClassLoader(), null);
				// The MBean is looked up under the "management" domain, keyed by the application
				// name.
				ObjectName objectName = ObjectNameFactory.buildObjectName("management", applicationName,
						"ApplicationMetaDataManagerMBean");
				return MBeanServerAccessor
						.newProxyInstance(mbsc, objectName, ApplicationMetaDataManagerMBean.class);
			} else {
				// Target matches this server and application, so the manager is created locally
				// with no JMX call.
				return new ApplicationMetaDataManager();
			}
		}
	}

}
