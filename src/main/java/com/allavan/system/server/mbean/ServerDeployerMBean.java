/*
 * Declares the operations a server deployer exposes: read-only identity such as server name,
 * group, type, version and admin port, and actions that deploy, sync, update or undeploy
 * applications, list and export log files, and manage licenses. Application actions report through
 * AppOprStatusModel, while the console password change reports through ServerOprStatusModel.
 */
package com.allavan.system.server.mbean;

import com.allavan.system.application.mbean.AppOprStatusModel;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.license.LicenseModel;

public interface ServerDeployerMBean {

	public String getServerName();

	public String getGroupName();

	public String getType();
	
	public String getVersion();

	public int getAdminPort();

	public AppOprStatusModel deployApplication(String appName, String soar);

	/**
	 * Same operation as the String overload, except that the soar arrives as a byte array named by
	 * soarName.
	 */
	public AppOprStatusModel deployApplication(String soarName, byte[] soarBytes);

	public AppOprStatusModel syncApplication(String soarName, String soar);

	public AppOprStatusModel syncApplication(String soarName, byte[] soarBytes);

	public AppOprStatusModel undeployApplication(String appName);
	
	public ServerOprStatusModel updateAppServerConsoleUserPassword(String userName, String password);

	public AppOprStatusModel updateApplication(String soarName, byte[] soarBytes);

	public ApplicationModel findApplication(String appName);

	public ApplicationModel[] listUserApplications();

	String[] listLogFiles(String folder, int mbytes);

	byte[] exportLogFile(String logFileName, String folder);
	
	public LicenseModel[] listLicenses();
	
	public void updateLicense(byte[] bytes);
	
	public void restoreLicense(String name);
	
	public void deleteLicense(String name);
	
	public String viewLicense(String name);

}
