package com.allavan.system.server.mbean;

import com.allavan.system.application.mbean.AppDataSourceModel;
import com.allavan.system.application.mbean.AppOprStatusModel;
import com.allavan.system.application.mbean.ApplicationModel;

/**
 * Management interface for applications on a server. Unlike ServerDeployerMBean, deploy and sync
 * here take only the application name and no archive content.
 */
public interface ServerMBean {

	public String getServerName();

	public String getType();

	public String getVersion();

	public String getIP();

	public int getAdminPort();

	/**
	 * The two create forms differ only in their second argument: a default data source flag, or an explicit
	 * data source model.
	 */
	public AppOprStatusModel createApplication(String appName,
			boolean hasDefaultDS, String[] options);

	public AppOprStatusModel createApplication(String appName,
			AppDataSourceModel datasource, String[] options);

	public AppOprStatusModel deployApplication(String appName);

	public AppOprStatusModel syncApplication(String appName);

	public AppOprStatusModel deleteApplication(String appName);

	public AppOprStatusModel undeployApplication(String appName);

	public ApplicationModel findApplication(String appName);

	public ApplicationModel[] listApplications();

	public ApplicationModel[] listUserApplications();

	public ApplicationModel[] listSystemApplications();

	public String exportApplication(String appName, String toDir);

	public AppOprStatusModel importApplication(String appZipPath);
	
	public String exportEosHome(String toDir);
	
	public String exportEar(String appName, String toDir);

	public boolean isActive();

	/**
	 * Takes several application names in one call and returns a single String result.
	 */
	public String exportAppsForDeploy(String toDir, String[] appNames);

}
