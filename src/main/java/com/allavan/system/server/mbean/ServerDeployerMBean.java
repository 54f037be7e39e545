/*
 * Declares the remote management operations for one server. These cover its identity and admin
 * port; deploying, syncing, updating and undeploying applications supplied as a zip path or raw
 * zip bytes; looking applications up; listing and exporting their log files; and managing
 * licenses. Application operations report through AppOprStatusModel, while the console password
 * change reports through ServerOprStatusModel.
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

	/**
	 * Deploy and sync each come in two forms, taking the archive as a file path or as bytes;
	 * update exists only in the bytes form.
	 */
	public AppOprStatusModel deployApplication(String appName, String appZipPath);

	public AppOprStatusModel deployApplication(String appName, byte[] appZip);

	public AppOprStatusModel syncApplication(String appName, String appZipPath);

	public AppOprStatusModel syncApplication(String appName, byte[] appZip);

	public AppOprStatusModel undeployApplication(String appName);
	
	public ServerOprStatusModel updateAppServerConsoleUserPassword(String userName, String password);

	public AppOprStatusModel updateApplication(String appName, byte[] appZip);

	public ApplicationModel findApplication(String appName);

	public ApplicationModel[] listUserApplications();

	/**
	 * The meaning of type is set by the implementation, not by this interface.
	 */
	String[] listLogFiles(String appName, int type);

	byte[] exportLogFile(String appName, String logFileName);
	
	public LicenseModel[] listLicenses();
	
	public void updateLicense(byte[] bytes);
	
	public void restoreLicense(String name);
	
	public void deleteLicense(String name);
	
	public String viewLicense(String name);

}
