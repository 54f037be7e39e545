/*
 * Exposes the current server's application deployment, synchronization, undeployment and update
 * operations, its identity fields and its license operations as an MBean. Deploy and undeploy
 * delegate the file work to ApplicationDeployerHelper and then register or unregister an
 * ApplicationDeployer MBean in the local MBeanServer, under the name JMXHelper builds from the
 * application name. Byte-array variants write the payload to a clock-named file in the temp
 * directory, run the path-based work, and delete the file afterwards. Most failures are logged and
 * returned on an AppOprStatusModel instead of thrown, though some null arguments raise
 * IllegalArgumentException.
 */
package com.allavan.system.server.mbean;

import com.allavan.system.Constants;
import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.AppOprStatusModel;
import com.allavan.system.application.mbean.ApplicationDeployer;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.exception.ApplicationDeployException;
import com.allavan.system.exception.CommonException;
import com.allavan.system.exception.MBeanRegisterException;
import com.allavan.system.exception.MBeanUnregisterException;
import com.allavan.system.exception.ResourcePersistException;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.license.LicenseModel;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.ext.system.config.ServerConfig;
import com.allavan.ext.system.helper.ApplicationHelper;
import com.allavan.ext.system.helper.FileHelper;
import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.ext.system.i18n.ResourceBundleHelper;
import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.system.impl.deploy.ApplicationDeployerHelper;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.impl.deploy.DomainManager;
import com.allavan.system.impl.deploy.client.DeployClient;
import com.allavan.system.impl.deploy.client.DeployClientFactory;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.impl.license.LicenseManager;

import java.io.File;
import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ServerDeployer implements ServerDeployerMBean {

	private static Logger log = LogFactory.getLogger(ServerDeployer.class);

	/**
	 * Feeds only the identity getters such as group, type, version, admin port and name; the
	 * deploy methods consult DomainManager.getCurrentServer() instead.
	 */
	private ServerModel server;

	public ServerDeployer(ServerModel server) {
		if (server == null) {
			throw new IllegalArgumentException("server parameter should not be null");
		}
		this.server = server;
	}

	/**
	 * 以本地方式部署应用
	 * 
	 * @param appName
	 * @param appZipPath
	 */
	public AppOprStatusModel deployApplication(String appName, String appZipPath) {
		// Created before the argument checks, so even a null appName is reported through the
		// status model rather than thrown, unlike the byte-array overload.
		AppOprStatusModel ret = new AppOprStatusModel(appName);
		if (null == appName) {
			Exception e = new IllegalArgumentException(
					"The parameter appName for ServerDeployerMBean's deployApplication method is null.");
			log.error(e);
			ret.setException(e);
			return ret;
		}

		if (null == appZipPath) {
			Exception e = new IllegalArgumentException(
					"The parameter appZipPath for ServerDeployerMBean's deployApplication method is null.");
			log.error(e);
			ret.setException(e);
			return ret;
		}

		// Used only to label the duplicate-deployment error.
		ServerModel currentServer = DomainManager.getCurrentServer();
		try {
			// An application that searchApp already finds is refused. The throw is caught just
			// below, so the duplicate comes back as an exception on ret, as does any error raised
			// by searchApp itself.
			if (ApplicationDeployerHelper.searchApp(appName)) {
				throw new ApplicationDeployException(currentServer.toString(), appName,
						"The server has deployed the application.", null);
			}
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}

		log.debug("Begin to deploy application " + appName + " to local.");
		try {
			ApplicationDeployerHelper.deployApp(appName, appZipPath);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}
		// 将MBean注册到本地服务器MBeanServer中
		MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
		try {
			// Registration runs only after deployApp succeeds. If registerMBean fails, the
			// deployed files stay in place while ret carries an MBeanRegisterException.
			ObjectName objName = JMXHelper.newAppDeployerObjName(appName);
			mbs.registerMBean(new ApplicationDeployer(appName), objName);
			log.debug("Register " + appName + "' MBean " + objName.getCanonicalName() + " to mbean server.");
		} catch (Exception e1) {
			Exception e = new MBeanRegisterException("application", appName, e1);
			log.error(e);
			ret.setException(e);
			return ret;
		}
		log.debug("Deployed application " + appName + " to local.");
		return ret;
	}

	/**
	 * 以远程方式向本服务器部署应用
	 * 
	 * @param appName
	 * @param appZip
	 */
	public AppOprStatusModel deployApplication(String appName, byte[] appZip) {

		// Unlike the path overload, a null name throws instead of being reported on the status
		// model.
		if (null == appName) {
			throw new IllegalArgumentException("appName parameter is null.");
		}

		AppOprStatusModel ret = new AppOprStatusModel(appName);
		if (null == appZip) {
			Exception e = new IllegalArgumentException(
					"The parameter appZip for ServerDeployerMBean's deployApplication method is null.");
			log.error(e);
			ret.setException(e);
			return ret;
		}

		ServerModel currentServer = DomainManager.getCurrentServer();
		// searchApp is called outside any try block here, so an exception from it propagates to
		// the caller.
		if (ApplicationDeployerHelper.searchApp(appName)) {
			ApplicationDeployException e = new ApplicationDeployException(currentServer.toString(), appName,
					"The server has deployed the application.", null);
			log.error(e);
			ret.setException(e);
			return ret;
		}

		log.debug("Begin to deploy application " + appName + " to managedServer.");

		// The file is named by the current millisecond clock reading; for example, a reading of
		// 12345 gives <tempDir>/12345.zip.
		String appZipPath = SystemHelper.getInstance().getTempDir() + "/" + System.currentTimeMillis() + ".zip";
		try {
			FileHelper.writeBytesToFile(appZip, appZipPath);
		} catch (Exception e1) {
			Exception e = new ApplicationDeployException(currentServer.toString(), appName,
					"failed to write byte data to appDir zip file.", e1);
			ret.setException(e);
			log.error(e.getMessage());
			return ret;
		}

		try {
			ApplicationDeployerHelper.deployApp(appName, appZipPath);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		} finally {
			// Runs on both success and failure, so the zip is already gone before MBean
			// registration is attempted.
			new File(appZipPath).delete(); // 删除临时文件
		}

		try {
			// 将MBean注册到本地服务器MBeanServer中
			MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
			ObjectName objName = JMXHelper.newAppDeployerObjName(appName);
			mbs.registerMBean(new ApplicationDeployer(appName), objName);
			log.debug("Register " + appName + "' MBean " + objName.getCanonicalName() + " to mbean server.");
		} catch (Exception e1) {
			Exception e = new MBeanRegisterException("application", appName, e1);
			log.error(e);
			ret.setException(e);
			return ret;
		}
		log.debug("Deployed application " + appName + " to managedServer.");
		return ret;
	}

	/**
	 * 将应用以复制文件的方式同步
	 */
	public AppOprStatusModel syncApplication(String appName, String appZipPath) {
		AppOprStatusModel ret = new AppOprStatusModel(appName);
		if (null == appName) {
			Exception e = new IllegalArgumentException(
					"The parameter appName for ServerDeployerMBean's syncApplication method is null.");
			log.error(e);
			ret.setException(e);
			return ret;
		}

		if (null == appZipPath) {
			Exception e = new IllegalArgumentException(
					"The parameter appZipPath for ServerDeployerMBean's syncApplication method is null.");
			log.error(e);
			ret.setException(e);
			return ret;
		}

		ServerModel currentServer = DomainManager.getCurrentServer();
		// Sync only applies to an application that is already deployed. Otherwise processed is set
		// to false with an explanatory message and no exception.
		ApplicationModel oldApp = ApplicationManager.findApplication(appName);
		if (oldApp == null) {
			ret.setMessage("Application " + appName + " has not deployed, so nothing synchronized.");
			ret.setProcessed(false);
			return ret;
		}

		log.debug("Begin to synchronize application " + appName + " to " + currentServer);
		boolean isAppStarted = oldApp.isStarted();
		if (isAppStarted) {
			// A running application is stopped before its files are replaced, except on a WebLogic
			// server whose group is marked as a cluster, where it is left running during the sync.
			boolean isWeblogicCluster = false;
			if (Constants.SERVER_TYPE_WEBLOGIC.equals(currentServer.getType())) {
				String groupName = currentServer.getGroupName();
				if (groupName != null) {
					GroupModel group = DomainManager.getGroup(groupName);
					if (group != null && group.isCluster()) {
						isWeblogicCluster = true;
					}
				}
			}

			if (!isWeblogicCluster) { // 不在weblogic集群情况下，先停止应用

				try {
					ApplicationDeployerHelper.stopApp(appName);
				} catch (Exception e) {
					log.error("Fails to stop application " + appName + " when syncronizing application.", e);
					ret.setException(e);
					return ret;
				}
			}
		}

		try {
			// Any stop above has already happened when this runs; a failure here is only logged
			// and reported on ret.
			ApplicationDeployerHelper.syncApp(appName, appZipPath);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}

		log.debug("Finished syncronizing application " + appName + " to " + currentServer);
		return ret;
	}

	/**
	 * 以复制文件方式同步应用
	 */
	public AppOprStatusModel syncApplication(String appName, byte[] appZip) {

		if (null == appName) {
			throw new IllegalArgumentException("appName parameter is null.");
		}

		AppOprStatusModel ret = new AppOprStatusModel(appName);
		if (null == appZip) {
			Exception e = new IllegalArgumentException(
					"The parameter appZip for ServerDeployerMBean's syncApplication method is null.");
			log.error(e);
			ret.setException(e);
			return ret;
		}

		ServerModel currentServer = DomainManager.getCurrentServer();
		// The deployed check runs before the temp file is written, so an undeployed application
		// costs no disk write; the path overload below repeats the check.
		ApplicationModel oldApp = ApplicationManager.findApplication(appName);
		if (oldApp == null) {
			ret.setMessage("Application " + appName + " has not deployed, so nothing synchronized.");
			ret.setProcessed(false);
			return ret;
		}

		log.debug("Begin to sync application " + appName + " to " + currentServer);

		String appZipPath = SystemHelper.getInstance().getTempDir() + "/" + System.currentTimeMillis() + ".zip";
		try {
			FileHelper.writeBytesToFile(appZip, appZipPath);
		} catch (Exception e1) {
			Exception e = new ApplicationDeployException(currentServer.toString(), appName,
					"failed to write byte data to appDir zip file.", e1);
			ret.setException(e);
			log.error(e.getMessage());
			return ret;
		}
		try {
			// Delegates to the path overload so the stop-then-sync logic lives in one place. The
			// finally block removes the temp file whether that call returns or throws.
			return syncApplication(appName, appZipPath);
		} finally {
			new File(appZipPath).delete(); // 删除临时文件
		}
	}

	/**
	 * 撤销应用
	 * 
	 * @param appName
	 */
	public AppOprStatusModel undeployApplication(String appName) {

		if (null == appName) {
			throw new IllegalArgumentException("appName parameter is null.");
		}
		AppOprStatusModel ret = new AppOprStatusModel(appName);

		// 如果应用没有部署，则不做任何处理。
		if (ApplicationHelper.findApplication(appName) == null) {
			ret.setProcessed(false);
			// The warning text comes from a resource bundle entry keyed
			// NOT_UNDEPLOY_FOR_APP_NO_DEPLOY, with the application name as its argument.
			String warning = ResourceBundleHelper.getMessage("NOT_UNDEPLOY_FOR_APP_NO_DEPLOY", new String[]{appName});
			ret.setMessage(warning);
			log.warn(warning);
			return ret;
		}

		log.debug("Begin to undeploy application " + appName + " from managedServer.");
		try {
			ApplicationDeployerHelper.undeployApp(appName);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}

		try {
			MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
			ObjectName objName = JMXHelper.newAppDeployerObjName(appName);
			mbs.unregisterMBean(objName);
			log.debug("unRegister " + appName + "' MBean " + objName.getCanonicalName() + " to mbean server.");
		} catch (InstanceNotFoundException e) {
			log.warn(e);
		} catch (Exception e1) {
			Exception e = new MBeanUnregisterException("application", appName, e1);
			log.error(e);
			ret.setException(e);
			return ret;
		}

		log.debug("Undeployed application " + appName + " from managedServer.");
		return ret;
	}

	public ServerOprStatusModel updateAppServerConsoleUserPassword(String username, String password) {
		// The result is labelled with the server name from ServerContext, not from the server
		// field.
		ServerOprStatusModel ret = new ServerOprStatusModel(ServerContext.getInstance().getServerName());

		String serverType = ServerContext.getInstance().getAppServerType();
		// The deploy client is chosen by application server type, so the credential check is
		// specific to that kind of server.
		DeployClient client = DeployClientFactory.getDeployClient(serverType);
		boolean validated = true;
		try {
			validated = client.validateAppServerConsoleUserPassword(username, password);
		} catch (Exception e) {
			ret.setException(new CommonException(e));
			return ret;
		}

		if (!validated) {
			ret.setException(new CommonException("Failed to validate application server's user and password."));
			return ret;
		}

		// 将用户名和密码保存进配置文件中
		ServerConfig config = ServerConfig.getInstance();
		// Credentials are stored only after the application server accepts them. A rejected pair
		// or a validation error leaves the configuration untouched.
		config.setUsername(username);
		config.setPassword(password);

		config.save();
		return ret;
	}

	/**
	 * 更新应用
	 * 
	 * @param appName
	 * @param appZip
	 */
	public AppOprStatusModel updateApplication(String appName, byte[] appZip) {

		if (null == appName) {
			throw new IllegalArgumentException("appName parameter is null.");
		}
		if (null == appZip) {
			throw new IllegalArgumentException("appZip parameter is null.");
		}
		AppOprStatusModel ret = new AppOprStatusModel(appName);

		// Typed as TargetEnv; only its toString is used, for the error message.
		TargetEnv target = DomainManager.getCurrentServer();
		// 先判断应用是否已经部署，没有部署则返回错误。
		if (!ApplicationDeployerHelper.searchApp(appName)) {
			ApplicationDeployException e = new ApplicationDeployException(target.toString(), appName,
					"The server hasn't deployed the application.", null);
			log.error(e);
			ret.setException(e);
			return ret;
		}

		log.debug("Begin to update application " + appName + " to managedServer.");

		String appZipPath = SystemHelper.getInstance().getTempDir() + "/" + System.currentTimeMillis() + ".zip";
		try {
			FileHelper.writeBytesToFile(appZip, appZipPath);
		} catch (Exception e1) {
			Exception e = new ApplicationDeployException(target.toString(), appName,
					"failed to write byte data to appDir zip file.", e1);
			ret.setException(e);
			log.error(e.getMessage());
			return ret;
		}
		try {
			// Unlike deploy and undeploy, updating does not touch the application's MBean
			// registration.
			ApplicationDeployerHelper.updateApp(appName, appZipPath);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		} finally {
			new File(appZipPath).delete(); // 删除临时文件
		}
		log.debug("updated application " + appName + " to managed server.");
		return ret;
	}

	public ApplicationModel findApplication(String appName) {
		return ApplicationManager.findApplication(appName);
	}

	public ApplicationModel[] listUserApplications() {
		return ApplicationManager.listUserApplications(false);
	}

	/**
	 * Failures return null rather than throwing, so callers must check for null.
	 */
	public byte[] exportLogFile(String appName, String logfilename) {
		try {
			return ApplicationDeployerHelper.exportLogFile(appName, logfilename);
		} catch (Exception e) {
			log.error("Fails to export log files of " + appName + " on managed server.", e);
			return null;
		}
	}

	public String[] listLogFiles(String appName, int type) {
		try {
			return ApplicationDeployerHelper.listLogFiles(appName, type);
		} catch (Exception e) {
			// Failures yield an empty array instead of an exception.
			log.error("Fails to list log files of " + appName + " on managed server.", e);
			return new String[0];
		}
	}

	public String getGroupName() {
		return server.getGroupName();
	}

	public String getType() {
		return server.getType();
	}

	public String getVersion() {
		return server.getVersion();
	}

	public int getAdminPort() {
		return server.getAdminPort();
	}

	public String getServerName() {
		return server.getName();
	}

	public LicenseModel[] listLicenses() {
		return LicenseManager.listLicenses();
	}

	/**
	 * 更新license文件内容
	 * 
	 * @param licenseData
	 *            license文件内容
	 */
	public void updateLicense(byte[] licenseData) {
		// Uses the same clock-named temp-file scheme as the application methods, with an .xml
		// suffix.
		String licenseFilepath = SystemHelper.getInstance().getTempDir() + "/" + System.currentTimeMillis() + ".xml";
		try {
			FileHelper.writeBytesToFile(licenseData, licenseFilepath);
		} catch (IOException e) {
			// Unlike the application methods, license failures are thrown, wrapped in
			// ResourcePersistException for the write or CommonException for the update.
			throw new ResourcePersistException("license", "license data", "Fails to write license bytes data to "
					+ licenseFilepath, e);
		}
		try {
			LicenseManager.updateLicense(licenseFilepath);
		} catch (Exception e) {
			throw new CommonException(e);
		} finally {
			new File(licenseFilepath).delete(); // 删除临时文件
		}
	}

	/**
	 * 使用另一个license文件
	 * 
	 * @param licenseFilename
	 */
	public void restoreLicense(String licenseFilename) {
		LicenseManager.restoreLicense(licenseFilename);
	}

	/**
	 * 删除一个license文件
	 * 
	 * @param licenseFilename
	 */
	public void deleteLicense(String licenseFilename) {
		LicenseManager.deleteLicense(licenseFilename);
	}

	/**
	 * 查看license文件内容。
	 * 
	 * @param licenseFilename
	 */
	public String viewLicense(String licenseFilename) {
		return LicenseManager.viewLicense(licenseFilename);
	}
}
