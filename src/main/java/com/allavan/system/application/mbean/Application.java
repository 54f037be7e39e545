/*
 * Manages one application on one server or one group. Each call looks up its target again from the
 * stored name and the isGroup flag. Deploy, undeploy, version-switch and platform-module calls run
 * in two phases. First they change the admin server's repository through ContributionManager. Then
 * they push the result to active managed servers over JMX, sending a temporary zip either as a
 * file path or as a byte array. Both phases run inside the static UpdateLock, in the order check,
 * lock, repository step, remote step, unlock. Start, stop and reload go to each server's
 * ApplicationDeployerMBean through operateApplication, or to a cluster admin service over RMI.
 * Failures are mostly reported inside the returned status objects, and only some cases throw.
 */
package com.allavan.system.application.mbean;

import com.allavan.system.BaseOprStatus;
import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.exception.CommonException;
import com.allavan.system.exception.ContributionDeployException;
import com.allavan.system.exception.ContributionSwitchException;
import com.allavan.system.exception.ContributionUndeployException;
import com.allavan.system.exception.IllegalOperationException;
import com.allavan.system.exception.InvalidParameterException;
import com.allavan.system.exception.OperationLockedException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.exception.SystemServiceException;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.group.mbean.GroupOprStatusModel;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.MBeanServerAccessor;
import com.allavan.system.management.MBeanServerFactory;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.server.mbean.ServerOprStatusModel;
import com.allavan.system.utility.NetUtil;
import com.allavan.ext.system.config.Module;
import com.allavan.ext.system.deploy.contribution.DeployMsgsManager;
import com.allavan.ext.system.helper.FileHelper;
import com.allavan.ext.system.helper.StringHelper;
import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.ext.system.i18n.ResourceBundleHelper;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.impl.deploy.ContributionManager;
import com.allavan.system.impl.deploy.DeployInfoManager;
import com.allavan.system.impl.deploy.DomainManager;
import com.allavan.system.impl.deploy.UpdateLock;
import com.allavan.system.impl.helper.ApplicationBuilder;
import com.allavan.system.impl.helper.ContributionBuilder;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.impl.rmi.IDeployRMIService;
import com.allavan.system.impl.rmi.RemoteServiceFactory;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * 应用MBean。
 * 
 */
public class Application implements ApplicationMBean {

	/**
	 * Shared by every instance, since it is static; it is used for both debug progress messages
	 * and failure reports.
	 */
	private static Logger log = LogFactory.getLogger(Application.class);

	/**
	 * Name of a server or a group, depending on isGroup. It is resolved again on each call through
	 * DomainManager, so a target that has been removed or renamed is only noticed when a method
	 * runs.
	 */
	private String targetName;

	/**
	 * Selects both the lookup (getGroup or getServer) and the status type (GroupOprStatusModel or
	 * AppOprStatusModel) used by most public methods.
	 */
	private boolean isGroup = false;

	/**
	 * Key for every repository lookup, for the deployer MBean object name on the managed servers,
	 * and for the RMI cluster calls.
	 */
	private String appName;

	/**
	 * Only stores the three values. No lookup happens here, so an unknown target or application
	 * surfaces later, when a method resolves it.
	 */
	public Application(String targetName, boolean isGroup, String appName) {
		this.targetName = targetName;
		this.isGroup = isGroup;
		this.appName = appName;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#isStarted()
	 */
	public boolean isStarted() {
		// Uses DomainManager.getTarget with the flag, not the getGroup/getServer pair the other
		// methods use. The application record it finds is used without a null check, so it is
		// expected to exist.
		TargetEnv target = DomainManager.getTarget(targetName, isGroup);
		ApplicationModel app = DeployInfoManager.findApplication(target, appName);
		return app.isStarted();
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#getDeployStatus()
	 */
	public int getDeployStatus() {
		// Reads the status code from the same deploy-info record as isStarted; the same
		// expectation that the record exists applies here.
		TargetEnv target = DomainManager.getTarget(targetName, isGroup);
		ApplicationModel app = DeployInfoManager.findApplication(target, appName);
		return app.getDeployStatus();
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#deployContributionPatches(String epdFileNames,boolean isSystem,boolean overwriteConfig)
	 */
	public BaseOprStatus deployContributionPatches(String epdFilePath, boolean isSystem,
			boolean overwriteConfig) {
		// The status object is created before any validation so that even the null-path case can
		// return a result of the right shape. A group yields a group status and a server yields an
		// application status.
		BaseOprStatus ret = null;
		if (isGroup) {
			ret = new GroupOprStatusModel(targetName);
		} else {
			ret = new AppOprStatusModel(appName);
		}
		// A null path is reported through the status, not thrown. The lock is not touched yet, so
		// nothing needs releasing.
		if (epdFilePath == null) {
			Exception e = new IllegalArgumentException("epdFilePath parameter is null");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		// Unlike the null-path check above, a missing target is thrown as
		// ResourceNotFoundException instead of being placed in the status.
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target", targetName);
		}
		log.debug("Begin to deploy application " + appName + "'s contribution patches to "
				+ target);
		// When another deploy, undeploy or switch holds the lock, this returns at once, and
		// neither the repository nor any managed server is touched.
		if (UpdateLock.isLocked()) {
			Exception e = new OperationLockedException("Deploy");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		// From here on every exit must release the lock. The repository catch block unlocks
		// explicitly, and the remote phase unlocks in its finally block.
		UpdateLock.lock();
		List<ContributionDeployModel> deployedCons = null;
		try {
			// Repository phase. It passes true in the same position where deployContributions
			// passes false, and that is the only difference between this call and the non-patch
			// one.
			deployedCons = ContributionManager.deployContributions(target, appName, null,
					epdFilePath, isSystem, true, overwriteConfig);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			// This catch is outside the finally block below, so it has to unlock by itself before
			// returning; otherwise the lock would stay held and later deploys would be refused.
			UpdateLock.unlock();
			return ret;
		}
		try {
			// The remote phase replaces ret with its own status object. The one-element array lets
			// the single EPD path use the same packing routine that takes several ECD paths.
			ret = deployContributionsRemote(target, new String[] { epdFilePath }, deployedCons, true);
		} finally {
			UpdateLock.unlock();
		}
		log.debug("Finished deploying application " + appName + "'s contribution patchs to "
				+ target);
		return ret;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#deployContributionPatches(String epdFilePath,boolean
	 *      isSystem,String[] contributionNames,boolean[] overwriteConfigs)
	 */
	public BaseOprStatus deployContributionPatches(String epdFilePath, boolean isSystem,
			String[] contributionNames, boolean[] overwriteConfigs) {
		// Patch deployment of a chosen subset of contributions. Each selected name is paired with
		// the overwrite flag at the same index in overwriteConfigs.
		BaseOprStatus ret = null;
		if (isGroup) {
			ret = new GroupOprStatusModel(targetName);
		} else {
			ret = new AppOprStatusModel(appName);
		}
		if (epdFilePath == null) {
			Exception e = new IllegalArgumentException("epdFilePath parameter is null");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		// The flag only changes the log text. A null or empty selection still goes through both
		// phases and is logged as "web module only".
		boolean hasContributions = true;
		if (contributionNames == null || contributionNames.length == 0) {
			log.debug("There is no contributions seleted to deploy.");
			hasContributions = false;
		}
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target", targetName);
		}
		// Joins the names for logging only; for example {"a","b"} becomes "a,b", and a single name
		// gets no comma.
		StringBuffer buf = new StringBuffer();
		boolean isFirst = true;
		if (contributionNames != null) {
			for (String name : contributionNames) {
				if (isFirst) {
					isFirst = false;
				} else {
					buf.append(",");
				}
				buf.append(name);
			}
		}
		log.debug("Begin to deploy epd ("
				+ (hasContributions ? buf.toString() : "web module only") + ") to application "
				+ appName + " of " + target);
		ContributionDeployModel[] cons = null;
		// A null selection becomes an empty model array, so the repository call still receives a
		// non-null array.
		if (contributionNames == null) {
			cons = new ContributionDeployModel[0];
		} else {
			// overwriteConfigs[i] is read for every name, so that array must be at least as long
			// as contributionNames. This overload does not check the lengths the way the non-patch
			// overload does.
			cons = new ContributionDeployModel[contributionNames.length];
			for (int i = 0; i < contributionNames.length; i++) {
				cons[i] = new ContributionDeployModel(contributionNames[i]);
				cons[i].setOverwriteConfig(overwriteConfigs[i]);
				// Every model built here is marked as a patch. Its system flag comes from the
				// single isSystem argument, not from a value per contribution.
				cons[i].setPatch(true);
				cons[i].setSystem(isSystem);
				// Each model reads the clock separately, so the deploy times in one call can
				// differ by a few milliseconds.
				cons[i].setDeployTime(System.currentTimeMillis());
			}
		}
		// The lock is checked only after the models have been built. A refusal therefore discards
		// that work but has changed nothing in the repository.
		if (UpdateLock.isLocked()) {
			Exception e = new OperationLockedException("Deploy");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		UpdateLock.lock();

		List<ContributionDeployModel> deployedCons = null;

		try {
			log.debug("Begin to deloy contributions to admin server's repository");
			// This overload passes the prepared models, and the boolean form passes isSystem plus
			// an overwrite flag instead. Both pass true in the patch position.
			deployedCons = ContributionManager.deployContributions(target, appName, null,
					epdFilePath, cons, isSystem, true);
			log.debug("Finished deloying contributions to admin server's repository");
		} catch (Exception e) {
			ret.setException(e);
			UpdateLock.unlock();
			log.error("Failed to deploy contributions to admin server's repository", e);
			return ret;
		}
		log.debug("Begin to deloy contributions to (remote) managed server(s)");
		try {
			// The packed zip is built from the given EPD path together with the list returned by
			// the repository phase, not from the caller's selection.
			ret = deployContributionsRemote(target, new String[] { epdFilePath }, deployedCons, true);
			log.debug("Finished deloying contributions to (remote) managed server(s)");
		} finally {
			UpdateLock.unlock();
		}
		// The outcome here only chooses the log message; the status is returned the same way on
		// success and on failure.
		if (ret.isOK()) {
			log.debug("Finished deploying epd ("
					+ (hasContributions ? buf.toString() : "web module only") + ") to application "
					+ appName + " of " + target);
		} else {
			log.debug("Failed to deploy epd ("
					+ (hasContributions ? buf.toString() : "web module only") + ") to application "
					+ appName + " of " + target);
		}
		return ret;
	}

	// 关键方法1
	/**
	 * 将要部署的contribution发布到组或者服务器的所有实例
	 * @param target
	 * @param ecdFilePaths
	 * @param deployedCons
	 * @param isPatch
	 * @return
	 */
	private BaseOprStatus deployContributionsRemote(TargetEnv target, String[] ecdFilePaths,
			List<ContributionDeployModel> deployedCons, boolean isPatch) {
		// Reads the deploy status once for the whole target. In the group branch each member's own
		// record is also checked before anything is sent to it.
		ApplicationModel app = DeployInfoManager.findApplication(target, appName);
		// 对于目标是组的情况
		if (target.isGroup()) {
			// Collects one entry per member server, in the order that group.getServers returns
			// them, whatever happened to that server.
			GroupOprStatusModel groupStatus = new GroupOprStatusModel(target.getName());
			// When the group's record says nothing is deployed, an empty group status comes back
			// and no zip is built.
			if (app.getDeployStatus() != ApplicationModel.DEPLOY_STATUS_NO_DEPLOY) {
				// 有部署获取信息或者部署不完整的
				String contributionsZipFilePath = null;

				GroupModel group = DomainManager.getGroup(target.getName());
				List<ServerModel> servers = group.getServers();
				for (ServerModel server : servers) {
					ServerOprStatusModel serverStatus = new ServerOprStatusModel(server.getName());
					// Inactive servers get an unprocessed entry with the offline message and do
					// not trigger packing.
					if (DomainManager.isActiveServer(server.getName())) {
						ApplicationModel appInServer = DeployInfoManager.findApplication(server,
								appName);
						// 如果server的deploy状态不是完全
						if (appInServer.getDeployStatus() != ApplicationModel.DEPLOY_STATUS_DEPLOYED) {
							log.debug(server.getName() + " has not been deployed application "
									+ appName + ", so no contributions deployed remotely.");
							serverStatus.setProcessed(false);
							serverStatus.setMessage(ResourceBundleHelper
									.getMessage("APP_ALREADY_DEPLOYED"));
							groupStatus.addServerStatus(serverStatus);
							continue;
						}
						// 打包tmp目录下需要发布的contribution为一个临时zip文件
						if (contributionsZipFilePath == null) {
							// The builder is tied to this process's server home, and the temporary
							// zip is created from there.
							ContributionBuilder builder = ContributionBuilder
									.getInstance(ServerContext.getInstance().getServerHome());
							try {
								log.debug("Begin to pack temp contribution zip file");
								// If packing fails, the whole group call ends here with the
								// exception. Entries already added for inactive or skipped servers
								// stay in the returned status.
								contributionsZipFilePath = builder
										.buildTmpContributionsZipFile(target, appName,
												ecdFilePaths, deployedCons);
								log.debug("Finished packing temp contribution zip file");
							} catch (Exception e) {
								Exception e2 = new ContributionDeployException(target.toString(),
										appName,
										"Failed to pack deployed contributions to zip file", e);
								log.error("Failed to pack temp contribution zip file", e2);
								groupStatus.setException(e2);
								return groupStatus;
							}
						}
						AppOprStatusModel appStatus = new AppOprStatusModel(appName);
						try {
							// 将临时zip文件上传到集群 关键方法
							appStatus = deployContributionsToRemoteServer(server,
									contributionsZipFilePath, deployedCons, isPatch);
							// The operation logs are cleared only when the server both reported OK
							// and actually processed the request; an OK status that was not
							// processed keeps them.
							if (appStatus.isOK() && appStatus.isProcessed()) {
								ApplicationBuilder.deleteWebOprLog(target, server, appName);
								ApplicationBuilder.deleteOprLog(target, server, appName, "lib.sys");
							}
							if (appStatus.isOK()) {
								serverStatus.setMessage(ResourceBundleHelper
										.getMessage("DEPLOY_SUCCESSFUL"));
							}
							// The per-server application status is attached whether or not it is
							// OK, so the caller sees each server's own outcome.
							serverStatus.setAppStatus(appStatus);
						} catch (Exception e) {
							// An exception from one server is wrapped and stored in that server's
							// entry, and the loop goes on to the next member.
							Exception e2 = new ContributionDeployException(target.toString(),
									appName, "Failed to deploy contributions to " + target, e);
							log.error(e2);
							appStatus.setException(e2);
							serverStatus.setAppStatus(appStatus);
						}
						groupStatus.addServerStatus(serverStatus);
					} else {
						// 服务器没有启动，不作任何操作
						log.debug(server + " is not active, so no contributions deployed remotely.");
						serverStatus.setProcessed(false);
						serverStatus.setMessage(ResourceBundleHelper
								.getMessage("NOT_DEPLOY_FOR_SERVER_OFFLINE"));
						groupStatus.addServerStatus(serverStatus);
					}
				}
				// The path is still null when no member qualified, so the check avoids creating a
				// File from null.
				if (contributionsZipFilePath != null) {
					new File(contributionsZipFilePath).delete();
				}
			}
			return groupStatus;
		}
		// 对于目标是服务器的情况
		else {
			// Default result for the server branch. It comes back unchanged, apart from the
			// restart flag, when the server is inactive or not fully deployed.
			AppOprStatusModel ret = new AppOprStatusModel(appName);
			// The cast relies on the target having come from getServer, since target.isGroup()
			// returned false.
			ServerModel server = (ServerModel) target;
			if (DomainManager.isActiveServer(server.getName())) {
				// 如果server的deploy状态为READY
				if (app.getDeployStatus() == ApplicationModel.DEPLOY_STATUS_DEPLOYED) {
					ContributionBuilder builder = ContributionBuilder.getInstance(ServerContext
							.getInstance().getServerHome());
					String contributionsZipFilePath = null;
					try {
						log.debug("Begin to pack temp contribution zip file");
						contributionsZipFilePath = builder.buildTmpContributionsZipFile(target,
								appName, ecdFilePaths, deployedCons);
						log.debug("Finished packing temp contribution zip file");
					} catch (Exception e) {
						Exception e2 = new ContributionDeployException(target.toString(), appName,
								"Failed to pack deployed contributions to zip file", e);
						log.error("Failed to pack temp contribution zip file", e2);
						ret.setException(e2);
						return ret;
					}
					try {
						// 将临时zip文件上传到集群 关键方法，若上传成功，则删除部署日志
						ret = deployContributionsToRemoteServer(server, contributionsZipFilePath,
								deployedCons, isPatch);
						if (ret.isOK() && ret.isProcessed()) {
							// The server branch passes null where the group branch passes the
							// group target, when it clears the web and lib.sys operation logs.
							ApplicationBuilder.deleteWebOprLog(null, server, appName);
							ApplicationBuilder.deleteOprLog(null, server, appName, "lib.sys");
						}
					} catch (Exception e) {
						// Remote failures are wrapped with a null message. The finally block still
						// deletes the zip before this return completes.
						Exception e2 = new ContributionDeployException(target.toString(), appName,
								null, e);
						log.error(e2);
						ret.setException(e2);
						return ret;
					} finally {
						// Runs after success, after the wrapped failure and after the early
						// return, so the temporary zip does not outlive the call.
						new File(contributionsZipFilePath).delete();
					}
				} else {
					log.debug(server + " has not been deployed application " + appName
							+ ",so deploy nothing remotely.");
				}
			} else {
				log.debug(server + " is not active,deploy nothing remotely.");
			}

			// When the application is not started on the target, no restart is needed, and that
			// applies to the skip paths above as well.
			if (!app.isStarted()) {
				ret.setNeedRestartApp(false);
			}
			return ret;
		}
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#deployContributions(String ecdFileName,boolean
	 *      isSystem,boolean overwriteConfig)
	 */
	public BaseOprStatus deployContributions(String ecdFilePath, boolean isSystem,
			boolean overwriteConfig) {
		// Here the target is resolved before the status is built. A missing target therefore
		// throws even when ecdFilePath is null, whereas the patch overload reports the null path
		// first.
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target", targetName);
		}
		BaseOprStatus ret = null;
		if (isGroup) {
			ret = new GroupOprStatusModel(targetName);
		} else {
			ret = new AppOprStatusModel(appName);
		}
		// Invalid input is returned in the status without being logged, and before the lock is
		// checked.
		if (ecdFilePath == null) {
			Exception e = new IllegalArgumentException("ecdFilePath parameter is null");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		log.debug("Begin to deploy contributions to " + appName + " of " + targetName);
		/************************* if server or group is locked *************************/
		if (UpdateLock.isLocked()) {
			// This refusal is not logged, unlike the patch variants, and the repository is left
			// untouched.
			Exception e = new OperationLockedException("Deploy");
			ret.setException(e);
			return ret;
		}
		UpdateLock.lock();

		List<ContributionDeployModel> deployedCons = null;
		try {
			// Passes false in the position where the patch overload passes true, and the remote
			// phase below gets false as isPatch.
			deployedCons = ContributionManager.deployContributions(target, appName, null,
					ecdFilePath, isSystem, false, overwriteConfig);
		} catch (Exception e) {
			// Repository failure is reported in the status, and the lock is released here because
			// this try has no finally block.
			log.error(e);
			ret.setException(e);
			UpdateLock.unlock();
			return ret;
		}
		try {
			ret = deployContributionsRemote(target, new String[] { ecdFilePath }, deployedCons, false);
		} finally {
			UpdateLock.unlock();
		}
		// deployedCons cannot be null here, since the only path that leaves it null has already
		// returned; an empty list just skips the message.
		if (deployedCons.size() > 0) {
			log.debug("Deployed application " + appName + "'s contributions to " + target);
		}
		return ret;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#deployContributions(String
	 *      ecdFileName,boolean isSystem,String[] contributionNames,boolean[] overwriteConfigs)
	 */
	public BaseOprStatus deployContributions(String ecdFilePath, boolean isSystem,
			String[] contributionNames, boolean[] overwriteConfigs) {
		// Unlike the patch counterpart, this overload checks that the names and overwrite flags
		// are the same length before building models.
		BaseOprStatus ret = null;
		if (isGroup) {
			ret = new GroupOprStatusModel(targetName);
		} else {
			ret = new AppOprStatusModel(appName);
		}
		// A null path is put in the status with no log entry, before the target is even looked up.
		if (ecdFilePath == null) {
			ret.setException(new IllegalArgumentException("ecdFilePath parameter is null"));
			return ret;
		}
		boolean hasContributions = true;
		// As in the patch overload, an empty selection still runs both phases, and only the log
		// text changes.
		if (contributionNames == null || contributionNames.length == 0) {
			log.debug("There is no contributions seleted to deploy.");
			hasContributions = false;
		}
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target", targetName);
		}
		// Builds a comma-joined list of the selected names for the log messages; for example
		// {"core","web"} gives "core,web".
		StringBuffer buf = new StringBuffer();
		boolean isFirst = true;
		if (contributionNames != null) {
			for (String name : contributionNames) {
				if (isFirst) {
					isFirst = false;
				} else {
					buf.append(",");
				}
				buf.append(name);
			}
		}
		log.debug("Begin to deploy ecd("
				+ (hasContributions ? buf.toString() : "web module only") + ") to application "
				+ appName + " of " + target);
		ContributionDeployModel[] cons = null;
		// A null selection yields an empty array. A non-null selection must then match
		// overwriteConfigs in length, or the call ends with an IllegalArgumentException in the
		// status.
		if (contributionNames == null) {
			cons = new ContributionDeployModel[0];
		} else {
			// For example, two names with three flags returns here, before any model is built or
			// the lock is checked.
			if (contributionNames.length != overwriteConfigs.length) {
				ret
						.setException(new IllegalArgumentException(
								"contributionNames parameters' array length is not same as overwriteConfigs'"));
				return ret;
			}
			cons = new ContributionDeployModel[contributionNames.length];
			for (int i = 0; i < contributionNames.length; i++) {
				cons[i] = new ContributionDeployModel(contributionNames[i]);
				cons[i].setOverwriteConfig(overwriteConfigs[i]);
				// Marked as non-patch. With the false isPatch passed below, the remote side is
				// asked to deploy rather than to apply patches.
				cons[i].setPatch(false);
				cons[i].setSystem(isSystem);
				cons[i].setDeployTime(System.currentTimeMillis());
			}
		}

		/************************* if server or group is locked *************************/
		if (UpdateLock.isLocked()) {
			// 当前有部署任务执行中，不能同时部署
			ret.setException(new OperationLockedException("Deploy"));
			// A lock refusal is logged at debug level here, and the exception is carried in the
			// returned status.
			log.debug("Failed deploying ecd("
					+ (hasContributions ? buf.toString() : "web module only")
					+ ") to application " + appName + " of " + target);
			return ret;
		}
		UpdateLock.lock();

		List<ContributionDeployModel> deployedCons = null;
		try {
			log.debug("Begin to deloy contributions to admin server's repository");
			// Uses the models built above, so each contribution keeps the overwrite flag at its
			// own index.
			deployedCons = ContributionManager.deployContributions(target, appName, null,
					ecdFilePath, cons, isSystem, false);
			log.debug("Finished deloying contributions to admin server's repository");
		} catch (Exception e) {
			ret.setException(e);
			UpdateLock.unlock();
			log.error("Failed to deploy contributions to admin server's repository", e);
			return ret;
		}
		log.debug("Begin to deloy contributions to (remote) managed server(s)");
		try {
			// The remote status replaces ret, so the lock, validation and repository results above
			// only show up when this line is not reached.
			ret = deployContributionsRemote(target, new String[] { ecdFilePath }, deployedCons, false);
			log.debug("Finished deloying contributions to (remote) managed server(s)");
		} finally {
			UpdateLock.unlock();
		}
		// One debug line per contribution that the repository actually reported as deployed, which
		// can be fewer than those requested.
		if (deployedCons.size() > 0) {
			for (ContributionDeployModel con : deployedCons) {
				log.debug("Deployed contribution " + con.getName() + " to application " + appName
						+ " of " + target);
			}
		}
		if (ret.isOK()) {
			log.debug("Finisheded deploying ecd("
					+ (hasContributions ? buf.toString() : "web module only")
					+ ") to application " + appName + " of " + target);
		} else {
			log.debug("Failed to deploy ecd("
					+ (hasContributions ? buf.toString() : "web module only")
					+ ") to application " + appName + " of " + target);
		}
		return ret;
	}

	/**
	 * 关键方法1.1
	 * 将临时zip文件发布到指定服务器上的应用
	 * @param server
	 * @param contributionsZipFilePath
	 * @param deployedCons
	 * @param isPatch
	 * @return
	 */
	private AppOprStatusModel deployContributionsToRemoteServer(ServerModel server,
			String contributionsZipFilePath, List<ContributionDeployModel> deployedCons,
			boolean isPatch) {
		// Pushes a packed zip to one server's ApplicationDeployerMBean. It stops at the first
		// failing step (connect, proxy, read), and each of those steps is reported in the returned
		// status.
		log.debug("Begin to deploy contributions to (remote) server " + server);
		AppOprStatusModel ret = new AppOprStatusModel(appName);
		MBeanServerConnection mbs = null;
		// Connects to the server's JMX endpoint using its IP and admin port. A failure is wrapped
		// with that address in the message, so it points to the endpoint that could not be
		// reached.
		try {
			// 得到在IP/port下mbeanserver的connection
			mbs = MBeanServerFactory.getMBeanServer(server.getIp(), server.getAdminPort());
		} catch (Exception e) {
			// 如果没有找到远程服务
			SystemServiceException sysexp = new ContributionDeployException(server.toString(),
					appName, "can not connect to remote mbean server at " + server.getIp() + ":"
							+ server.getAdminPort(), e);
			log.error(sysexp);
			ret.setException(sysexp);
			return ret;
		}
		// 找到管理server的ApplicationDeployerMBean
		ObjectName objName = JMXHelper.newAppDeployerObjName(appName);
		// The proxy is built from the object name directly, with no lookup first, unlike
		// operateApplication, which first confirms that the name exists.
		ApplicationDeployerMBean bean = null;
		try {
			// 通过objName找到ApplicationDeployMBean的代理实例
			bean = MBeanServerAccessor.newProxyInstance(mbs, objName,
					ApplicationDeployerMBean.class);
		} catch (Exception e) {
			// 如果没有找到application的MBean，异常直接返回
			Exception e2 = new ContributionDeployException(server.getName(), appName,
					"Failed to find application deployer mbean " + objName.getCanonicalName(), e);
			ret.setException(e2);
			log.error(e2);
			return ret;
		}
		String remoteIP = server.getIp();
		if (remoteIP.equals("localhost") || remoteIP.equals("127.0.0.1")) {
			remoteIP = NetUtil.getLocalHostIPAddress();
		}
		String localIP = ServerContext.getInstance().getLocalIP();
		if (localIP.equals("localhost") || localIP.equals("127.0.0.1")) {
			localIP = NetUtil.getLocalHostIPAddress();
		}
		// Stays null on the local branch, where only the file path is sent.
		byte[] buf = null;
		// On different hosts, the whole zip is read into memory and sent as bytes. On the same
		// host, only the path string crosses JMX.
		if (!remoteIP.equals(localIP)) {//不是本地操作
			try {
				// A read failure returns before any MBean call, so nothing is deployed on that
				// server.
				buf = FileHelper.readFileToBytes(contributionsZipFilePath);
			} catch (Exception e) {
				Exception e2 = new ContributionDeployException(server.getName(), appName,
						"Failed to read " + contributionsZipFilePath + " to bytes buffer", e);
				ret.setException(e2);
				log.error(e2);
				return ret;
			}
			//如果不是打补丁，调用bean的发布方法，否则调用打补丁方法
			//对于本地操作时候，参数是一个zipfilepath,而远程操作是一个byte[],这也就是说，远程操作参数都是一个byte[]
			if (!isPatch) {
				// The isPatch flag only decides which MBean method is called; the same zip content
				// is sent either way.
				ret = bean.deployContributions(buf, deployedCons);
			} else {
				ret = bean.deployContributionPatches(buf, deployedCons);
			}
		} else {
			if (!isPatch) { //本地操作
				// Same-host call, passing the temporary path. Its caller deletes that file only
				// after this method returns.
				ret = bean.deployContributions(contributionsZipFilePath, deployedCons);
			} else {
				ret = bean.deployContributionPatches(contributionsZipFilePath, deployedCons);
			}
		}
		// Drops the byte buffer before the remaining calls. A large zip read above is then no
		// longer reachable from this method.
		buf = null;
		// A status that is not OK is logged but still returned, so the caller decides how to
		// report it.
		if (ret.isOK()) {
			log.debug("Successfully deployed contributions to " + server);
		} else {
			log.error(ret.getException());
		}

		// A second remote call. When the application is not started there, the restart flag is
		// cleared.
		if (!bean.isStarted()) {
			ret.setNeedRestartApp(false);
		}
		log.debug("Finished deploying contributions to (remote) server " + server);
		// Takes the messages held by DeployMsgsManager in this process and merges them with those
		// the remote status brought back, so one status carries both.
		ret.setDeployMsgs(DeployMsgsManager.getAndDeleteMsgs().merge(ret.getDeployMsgs()));
		return ret;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#deployPlatformModules(String[] moduleNames)
	 */
	public BaseOprStatus deployPlatformModules(String[] moduleNames) {
		// A missing target is thrown before the status is built, but an empty module list is
		// reported in the status.
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target", targetName);
		}

		BaseOprStatus ret = null;
		if (isGroup) {
			ret = new GroupOprStatusModel(targetName);
		} else {
			ret = new AppOprStatusModel(appName);
		}
		// An empty array is handled the same way as null, although the message only mentions null.
		if (moduleNames == null || moduleNames.length == 0) {
			Exception e = new IllegalArgumentException("moduleNames parameter is null");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		// Uses ApplicationManager here, while the deploy methods use DeployInfoManager, and a
		// missing application is reported in the status.
		ApplicationModel app = ApplicationManager.findApplication(target, appName);
		if (app == null) {
			Exception e = new ResourceNotFoundException("application in " + target, appName);
			ret.setException(e);
			log.error(e);
			return ret;
		}

		// One joined string is built up front and reused in all the log lines below.
		String joinedModuleNames = StringHelper.joinStrings(moduleNames, ",");
		log.debug("Begin to deployed platform modules " + joinedModuleNames + " to " + appName
				+ " of " + target);
		/************************* if server or group is locked *************************/
		if (UpdateLock.isLocked()) {
			Exception e = new OperationLockedException("Deploy");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		UpdateLock.lock();

		List<ContributionDeployModel> deployedCons = null;
		try {
			log.debug("Begin to deploy platform modules " + joinedModuleNames
					+ " to admin server's repository");
			// The repository phase takes only the module names; which contributions they expand to
			// is decided by ContributionManager.
			deployedCons = ContributionManager.deployPlatformModules(target, appName, moduleNames);
			log.debug("Finished deploying platform modules " + joinedModuleNames
					+ " to admin server's repository");
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			UpdateLock.unlock();
			return ret;
		}

		// Builder tied to this server's home, used only to map module names to their ECD files.
		ContributionBuilder builder = ContributionBuilder.getInstance(ServerContext.getInstance()
				.getServerHome());
		// The set merges duplicate paths shared by several modules. The array order then follows
		// the set's iteration order, not the order of moduleNames.
		Set<String> ecdPaths = new HashSet<String>();
		// The application's system flag, not a parameter, chooses which ECD paths are looked up.
		ecdPaths.addAll(builder.findEcdPathsOfModules(moduleNames, app.isSystem()));
		String[] ecdFilePaths = new String[ecdPaths.size()];
		ecdPaths.toArray(ecdFilePaths);

		log.debug("Begin to deploy platform modules " + joinedModuleNames
				+ " to managed server(s)");
		try {
			// Platform modules are sent as a normal deploy (isPatch false), using every ECD path
			// collected above.
			ret = deployContributionsRemote(target, ecdFilePaths, deployedCons, false);
			log.debug("Finished deploying platform modules " + joinedModuleNames
					+ " to managed server(s)");
		} finally {
			UpdateLock.unlock();
		}
		if (ret.isOK()) {
			log.debug("Finished deploying platform modules " + joinedModuleNames + " to "
					+ appName + " of " + target);
		} else {
			// The failure message names the managed side even when the failure happened elsewhere
			// in the remote phase.
			log
					.debug("Failed to deploy platform modules "
							+ joinedModuleNames
							+ " to managed server's working dir and application server's ear/war");
		}
		return ret;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#findContribution(String
	 *      contributionName)
	 */
	public ContributionModel findContribution(String contributionName) {
		// A null contribution name throws directly. The target is passed on without a null check,
		// even if the lookup found nothing.
		TargetEnv target = null;
		if (contributionName == null) {
			throw new IllegalArgumentException("moduleNames parameter is null");
		}
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		// The result comes straight from the repository lookup on the admin side; no managed
		// server is contacted.
		return ContributionManager.findContribution(target, appName, contributionName);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#getAppName()
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listAvailablePlatformModules()
	 */
	public Module[] listAvailablePlatformModules() {
		// A null locale is passed through, and how it is interpreted is left to
		// ContributionManager.
		return listAvailablePlatformModules(null);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listContributionsInFile(String
	 *      zipFilePath,boolean isSystem)
	 */
	public ContributionDeployModel[] listContributionsInFile(String zipFilePath, boolean isSystem) {
		// Read-only query that does not take the lock. It lists what the given zip contains, for
		// this application on this target.
		TargetEnv target = null;
		if (zipFilePath == null) {
			throw new IllegalArgumentException("zipFilePath parameter is null");
		}
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		// isSystem is passed through unchanged to pick system or user contributions in the file.
		return ContributionManager.listContributionsInFile(target, appName, zipFilePath, isSystem);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listContributionVersions(String
	 *      contributionName)
	 */
	public String[] listContributionVersions(String contributionName) {
		// Like the other queries, it rejects a null name by throwing rather than returning a
		// status.
		TargetEnv target = null;
		if (contributionName == null) {
			throw new IllegalArgumentException("contributionName parameter is null");
		}
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		return ContributionManager.listContributionVersions(target, appName, contributionName);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listDependedContributions(String
	 *      contributionName)
	 */
	public ContributionModel[] listDependedContributions(String contributionName) {
		// Returns the contributions that the named one depends on, as the repository reports them;
		// the result is passed on as returned.
		TargetEnv target = null;
		if (contributionName == null) {
			throw new IllegalArgumentException("contributionName parameter is null");
		}
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		return ContributionManager.listDependedContributions(target, appName, contributionName);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listDependentContributions(String
	 *      contributionName)
	 */
	public ContributionModel[] listDependentContributions(String contributionName) {
		// The counterpart of the call above, for the contributions that depend on the named one;
		// the result is passed on as returned.
		TargetEnv target = null;
		if (contributionName == null) {
			throw new IllegalArgumentException("contributionName parameter is null");
		}
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		return ContributionManager.listDependentContributions(target, appName, contributionName);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listDeployedContributionsInFile(String
	 *      zipFilePath,boolean isSystem)
	 */
	public ContributionModel[] listDeployedContributionsInFile(String zipFilePath, boolean isSystem) {
		// Unlike listContributionsInFile, this returns contribution models, as already deployed
		// according to the repository.
		TargetEnv target = null;
		if (zipFilePath == null) {
			throw new IllegalArgumentException("zipFilePath parameter is null");
		}
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		return ContributionManager.listDeployedContributionsInFile(target, appName, zipFilePath,
				isSystem);
	}

	/**
	 * 列示已部署的平台模块
	 * 
	 * @return
	 */
	public Module[] listDeployedPlatformModules() {
		// Same as the locale overload called with null.
		return listDeployedPlatformModules(null);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listSystemContributions()
	 */
	public ContributionModel[] listSystemContributions() {
		// Passes true to select system contributions; the user list below passes false.
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		return ContributionManager.listContributions(target, appName, true);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listUserContributions()
	 */
	public ContributionModel[] listUserContributions() {
		// Passes false, selecting the user contributions of the application on the target.
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		return ContributionManager.listContributions(target, appName, false);
	}

	/**
	 * 操作指定Application
	 * 
	 * @param serverName
	 * @param action 4 启动，5 停止，6 重新加载
	 * @return
	 */
	private AppOprStatusModel operateApplication(String serverName, int action) {
		// Runs one start, stop or restart on one server. The steps are: check the action, resolve
		// the server and application, validate, open the JMX proxy, call it, then record the
		// startup state.
		AppOprStatusModel ret = new AppOprStatusModel(appName);
		String operateName = null;
		// The action is checked before serverName, so an unsupported action is reported even when
		// the name is null.
		if (action == ApplicationModel.ACTION_STOP) {
			operateName = "stop";
		} else if (action == ApplicationModel.ACTION_RESTART) {
			operateName = "restart";
		} else if (action == ApplicationModel.ACTION_START) {
			operateName = "start";
		} else {
			// Uses the project's own UnsupportedOperationException, fully qualified so that it is
			// not confused with the java.lang one.
			ret.setException(new com.allavan.system.exception.UnsupportedOperationException(
					"application management", action + ""));
			return ret;
		}
		log.debug("Begin to " + operateName + " application " + appName + " on " + serverName);
		if (null == serverName) {
			Exception e = new IllegalArgumentException("The parameter serverName is null.");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		// A missing server or application is reported in the status without logging, and nothing
		// is contacted.
		ServerModel server = DomainManager.getServer(serverName);
		if (server == null) {
			ret.setException(new ResourceNotFoundException("server", serverName));
			return ret;
		}
		ApplicationModel app = ApplicationManager.findApplication(server, appName);
		if (app == null) {
			ret.setException(new ResourceNotFoundException("application in " + server, appName));
			return ret;
		}

		try {
			// When validation fails on a stand-alone server (no group name) it is an error. On a
			// group member it is a warning with processed false, so group callers see that server
			// as skipped rather than failed.
			ApplicationManager.validateAction(server, app, action);
		} catch (Exception e) {
			if (server.getGroupName() == null) {
				// for server
				log.error(e);
				ret.setException(e);
			} else {
				// for cluster
				log.warn(e);
				ret.setWarning(e);
				ret.setProcessed(false);
			}
			return ret;
		}

		// The JMX endpoint is the server's IP and admin port, the same as in the deploy and
		// undeploy paths.
		String ip = server.getIp();
		int adminPort = server.getAdminPort();
		MBeanServerConnection mbs = null;
		ApplicationDeployerMBean appDeployerMBean = null;
		try {
			mbs = MBeanServerFactory.getMBeanServer(ip, adminPort);
			// Unlike the deploy paths, the name is looked up on the remote MBean server first. A
			// missing MBean gives a CommonException with a resource-bundle message instead of a
			// proxy failure.
			ObjectName objectName = JMXHelper.findObjectName(mbs, JMXHelper
					.newAppDeployerObjName(appName));
			if (objectName == null) {
				ret.setException(new CommonException(ResourceBundleHelper
						.getMessage("APP_MBEAN_NOT_FOUND")));
				return ret;
			}
			appDeployerMBean = MBeanServerAccessor.newProxyInstance(mbs,
					objectName, ApplicationDeployerMBean.class);
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			ret.setProcessed(false);
			return ret;
		}
		try {
			// Exactly one branch runs, because action holds a single value that was already
			// checked to be one of the three constants.
			if (action == ApplicationModel.ACTION_START) {
				ret = appDeployerMBean.start();
			} else if (action == ApplicationModel.ACTION_STOP) {
				ret = appDeployerMBean.stop();
			}
			if (action == ApplicationModel.ACTION_RESTART) {
				ret = appDeployerMBean.reload();
			}
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			return ret;
		}
		// The recorded started flag is true for start and restart and false for stop, and it is
		// only written after an OK result.
		if (ret.isOK() && server.getGroupName() == null) {
			// a stand-alone server's record shows it now, not at the next heart-beat
			DeployInfoManager.updateApplicationStartupStatus(server, appName, action != ApplicationModel.ACTION_STOP, new Date());
		}
		log.debug("Ended " + operateName + " application " + appName + " on " + serverName);
		return ret;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#reload()
	 */
	public BaseOprStatus reload() {
		// A single server goes straight to operateApplication. The group lookup below is used
		// without a null check, so the group must exist.
		if (!isGroup) {
			return operateApplication(targetName, ApplicationModel.ACTION_RESTART);
		}
		GroupModel group = DomainManager.getGroup(targetName);
		GroupOprStatusModel ret = new GroupOprStatusModel(group.getName());
		// A missing application puts an exception in the group status; no per-server entries are
		// added.
		ApplicationModel app = ApplicationManager.findApplication(group, appName);
		if (app == null) {
			ret.setException(new ResourceNotFoundException("application in " + group, appName));
			return ret;
		}
		try {
			// Group-level validation failure is a warning with processed false, and nothing is
			// sent to any server.
			ApplicationManager.validateAction(group, app, ApplicationModel.ACTION_RESTART);
		} catch (Exception e) {
			log.warn(e);
			ret.setWarning(e);
			ret.setProcessed(false);
			return ret;
		}
		// A cluster of the type named in this test, with a known cluster admin IP, is reloaded
		// with a single RMI call. Every other group is handled server by server.
		if (group.isCluster() && group.getType().equals("weblogic")
				&& group.getClusterAdminServerIP() != null) {
			IDeployRMIService deployer = null;
			try {
				// The port is stored as a string and parsed inside this try block, so a
				// non-numeric port ends up in the status like any connection failure.
				deployer = RemoteServiceFactory.getDeployService(group.getClusterAdminServerIP(),
						Integer.parseInt(group.getClusterAdminServerPort()));
			} catch (Exception e) {
				ret.setException(e);
				log.error("Can nott get remote deployer service of weblogic admin server on "
						+ group.getClusterAdminServerIP() + ":"
						+ group.getClusterAdminServerPort(), e);
				// TODO:add server result
				return ret;
			}
			try {
				// An RMI failure only puts an exception in the group status; the RMI branch adds
				// no per-server entries.
				deployer.reloadApplication(appName);
			} catch (Exception e) {
				ret.setException(e);
				log
						.error(
								"Can not get deployer client on weblogic admin server "
										+ group.getClusterAdminServerIP() + ":"
										+ group.getClusterAdminServerPort(), e);
				// TODO:add server result
			}
		} else {
			// Each member is reloaded separately. operateApplication reports problems through its
			// returned status, so one failing server does not stop the loop.
			List<ServerModel> servers = group.getServers();
			for (ServerModel server : servers) {
				ServerOprStatusModel serverResult = new ServerOprStatusModel(server.getName());
				AppOprStatusModel appResult = operateApplication(server.getName(), ApplicationModel.ACTION_RESTART);
				serverResult.setAppStatus(appResult);
				ret.addServerStatus(serverResult);
			}
		}
		return ret;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#reload(String
	 *      serverName)
	 */
	public AppOprStatusModel reload(String serverName) {
		// This per-server form throws on a null name instead of returning a status.
		if (serverName == null) {
			throw new IllegalArgumentException("serverName parameter is null");
		}
		return operateApplication(serverName, ApplicationModel.ACTION_RESTART);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#start()
	 */
	public BaseOprStatus start() {
		// Same structure as reload(). Here a missing application also marks the status as not
		// processed.
		if (!isGroup) {
			return operateApplication(targetName, ApplicationModel.ACTION_START);
		}
		GroupModel group = DomainManager.getGroup(targetName);
		GroupOprStatusModel ret = new GroupOprStatusModel(group.getName());
		ApplicationModel app = ApplicationManager.findApplication(group, appName);
		if (app == null) {
			ret.setException(new ResourceNotFoundException("application in " + group, appName));
			ret.setProcessed(false);
			return ret;
		}
		try {
			ApplicationManager.validateAction(group, app, ApplicationModel.ACTION_START);
		} catch (Exception e) {
			log.warn(e);
			ret.setWarning(e);
			ret.setProcessed(false);
			return ret;
		}
		// Same cluster test as in reload(): one RMI start call instead of starting each member.
		if (group.isCluster() && group.getType().equals("weblogic")
				&& group.getClusterAdminServerIP() != null) {
			IDeployRMIService deployer = null;
			try {
				deployer = RemoteServiceFactory.getDeployService(group.getClusterAdminServerIP(),
						Integer.parseInt(group.getClusterAdminServerPort()));
			} catch (Exception e) {
				ret.setException(e);
				log.error("Can nott get remote deployer service of weblogic admin server on "
						+ group.getClusterAdminServerIP() + ":"
						+ group.getClusterAdminServerPort(), e);
				// TODO:add server result
				return ret;
			}
			try {
				// A failure is recorded in the group status, and the method still goes on to
				// return it.
				deployer.startApplication(appName);
			} catch (Exception e) {
				ret.setException(e);
				log
						.error(
								"Can not get deployer client on weblogic admin server "
										+ group.getClusterAdminServerIP() + ":"
										+ group.getClusterAdminServerPort(), e);
				// TODO:add server result
			}
		} else {
			// Each member is started separately, and every result becomes a server entry in the
			// group status.
			List<ServerModel> servers = group.getServers();
			for (ServerModel server : servers) {
				ServerOprStatusModel serverResult = new ServerOprStatusModel(server.getName());
				AppOprStatusModel appResult = operateApplication(server.getName(), ApplicationModel.ACTION_START);
				serverResult.setAppStatus(appResult);
				ret.addServerStatus(serverResult);
			}
		}
		return ret;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#start(String
	 *      serverName)
	 */
	public AppOprStatusModel start(String serverName) {
		// Rejects a null name by throwing, then delegates a start on that one server.
		if (serverName == null) {
			throw new IllegalArgumentException("serverName parameter is null");
		}
		return operateApplication(serverName, ApplicationModel.ACTION_START);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#stop()
	 */
	public BaseOprStatus stop() {
		// Same structure as start(). Only the per-server branch below also rewrites the startup
		// records.
		if (!isGroup) {
			return operateApplication(targetName, ApplicationModel.ACTION_STOP);
		}
		GroupModel group = DomainManager.getGroup(targetName);
		GroupOprStatusModel ret = new GroupOprStatusModel(group.getName());
		ApplicationModel app = ApplicationManager.findApplication(group, appName);
		if (app == null) {
			ret.setException(new ResourceNotFoundException("application in " + group, appName));
			return ret;
		}
		try {
			ApplicationManager.validateAction(group, app, ApplicationModel.ACTION_STOP);
		} catch (Exception e) {
			log.warn(e);
			ret.setWarning(e);
			ret.setProcessed(false);
			return ret;
		}
		// Cluster case: a single RMI stop. The startup records are not changed on this branch.
		if (group.isCluster() && group.getType().equals("weblogic")
				&& group.getClusterAdminServerIP() != null) {
			IDeployRMIService deployer = null;
			try {
				deployer = RemoteServiceFactory.getDeployService(group.getClusterAdminServerIP(),
						Integer.parseInt(group.getClusterAdminServerPort()));
			} catch (Exception e) {
				ret.setException(e);
				log.error("Can nott get remote deployer service of weblogic admin server on "
						+ group.getClusterAdminServerIP() + ":"
						+ group.getClusterAdminServerPort(), e);
				// TODO:add server result
				return ret;
			}
			try {
				// Failures are recorded but do not change any record.
				deployer.stopApplication(appName);
			} catch (Exception e) {
				ret.setException(e);
				log
						.error(
								"Can not get deployer client on weblogic admin server "
										+ group.getClusterAdminServerIP() + ":"
										+ group.getClusterAdminServerPort(), e);
				// TODO:add server result
			}
		} else {
			// Each member is stopped separately, and then its startup record is written.
			List<ServerModel> servers = group.getServers();
			for (ServerModel server : servers) {
				ServerOprStatusModel serverResult = new ServerOprStatusModel(server.getName());
				AppOprStatusModel appResult = operateApplication(server.getName(), ApplicationModel.ACTION_STOP);
				serverResult.setAppStatus(appResult);
				ret.addServerStatus(serverResult);
				// Written as stopped whatever the member's result was, including servers whose
				// stop failed or was skipped.
				DeployInfoManager.updateApplicationStartupStatus(server, appName, false,
						new Date());
			}
			// After the loop, the group's own record is also set to stopped with a fresh
			// timestamp.
			DeployInfoManager.updateApplicationStartupStatus(group, appName, false, new Date());
		}
		return ret;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#stop(String
	 *      serverName)
	 */
	public AppOprStatusModel stop(String serverName) {
		// Rejects a null name by throwing, then delegates a stop on that one server.
		if (serverName == null) {
			throw new IllegalArgumentException("serverName parameter is null");
		}
		return operateApplication(serverName, ApplicationModel.ACTION_STOP);
	}

	/**
	 * Sends one contribution's exported zip to one server's deployer MBean for a version switch.
	 * The connect, proxy and read steps follow deployContributionsToRemoteServer, but there is no
	 * isStarted check afterwards.
	 */
	private ContributionOprStatusModel switchContributionToRemoteServer(ServerModel server,
			String contributionZipFilePath, ContributionDeployModel contribution) {
		ContributionOprStatusModel ret = new ContributionOprStatusModel(contribution.getName());
		MBeanServerConnection mbs = null;
		try {
			mbs = MBeanServerFactory.getMBeanServer(server.getIp(), server.getAdminPort());
		} catch (Exception e) {
			// The exception carries the contribution name and the target switch version, which
			// identify the failed switch.
			SystemServiceException sysexp = new ContributionSwitchException(server.toString(),
					appName, contribution.getName(), contribution.getSwitchVersion(),
					"can not connect to remote mbean server at " + server.getIp() + ":"
							+ server.getAdminPort(), e);
			log.error(sysexp);
			ret.setException(sysexp);
			return ret;
		}
		ObjectName objName = JMXHelper.newAppDeployerObjName(appName);
		ApplicationDeployerMBean bean = null;
		try {
			bean = MBeanServerAccessor.newProxyInstance(mbs, objName,
					ApplicationDeployerMBean.class);
		} catch (Exception e) {
			Exception e2 = new ContributionSwitchException(server.getName(), appName,
					contribution.getName(), contribution.getSwitchVersion(),
					"Failed to find application deployer mbean " + objName.getCanonicalName(), e);
			ret.setException(e2);
			log.error(e2);
			return ret;
		}

		// The same loopback normalization as in the deploy path decides between sending bytes or
		// the file path.
		String remoteIP = server.getIp();
		if (remoteIP.equals("localhost") || remoteIP.equals("127.0.0.1")) {
			remoteIP = NetUtil.getLocalHostIPAddress();
		}
		String localIP = ServerContext.getInstance().getLocalIP();
		if (localIP.equals("localhost") || localIP.equals("127.0.0.1")) {
			localIP = NetUtil.getLocalHostIPAddress();
		}

		// Different hosts receive the zip as bytes; the same host receives the path.
		if (!remoteIP.equals(localIP)) {
			byte[] buf = null;
			try {
				buf = FileHelper.readFileToBytes(contributionZipFilePath);
			} catch (Exception e) {
				Exception e2 = new ContributionSwitchException(server.getName(), appName, contribution
								.getName(), contribution.getSwitchVersion(),
						"Failed to read " + contributionZipFilePath + " to bytes buffer", e);
				ret.setException(e2);
				log.error(e2);
				return ret;
			}
			ret = bean.switchContributionVersion(contribution, buf);
		} else {
			ret = bean.switchContributionVersion(contribution, contributionZipFilePath);
		}

		if (ret.isOK()) {
			// The success message reuses the deploy wording, although this is a switch.
			log.debug("Successfully deployed contributions to " + server);
		} else {
			log.error(ret.getException());
		}
		// Messages collected locally are merged into the returned contribution status, as in the
		// deploy path.
		ret.setDeployMsgs(DeployMsgsManager.getAndDeleteMsgs().merge(ret.getDeployMsgs()));
		return ret;
	}

	/**
	 * Pushes a switched contribution to the target's active, fully deployed servers. The export
	 * goes into the temp directory that SystemHelper reports.
	 */
	private BaseOprStatus switchContributionVersionRemote(TargetEnv target, ApplicationModel app,
			ContributionDeployModel contribution) {
		String tmpDir = SystemHelper.getInstance().getTempDir();

		if (target.isGroup()) {
			GroupOprStatusModel groupStatus = new GroupOprStatusModel(target.getName());
			// As in deploy, nothing is sent when the group's status is 0.
			if (app.getDeployStatus() != ApplicationModel.DEPLOY_STATUS_NO_DEPLOY) {
				// Exported once, when the first qualifying server is reached, and deleted after
				// the loop.
				String contributionZipFilePath = null;

				GroupModel group = DomainManager.getGroup(target.getName());
				List<ServerModel> servers = group.getServers();
				for (ServerModel server : servers) {
					ServerOprStatusModel serverStatus = new ServerOprStatusModel(server.getName());
					if (DomainManager.isActiveServer(server.getName())) {
						ApplicationModel appInServer = DeployInfoManager.findApplication(server,
								appName);
						// Unlike the deploy path, a member that is not fully deployed is skipped
						// with no entry at all in the group status.
						if (appInServer.getDeployStatus() != ApplicationModel.DEPLOY_STATUS_DEPLOYED) {
							log.debug(server.getName() + " has not been deployed application "
									+ appName + ", so no contributions deployed remotely.");
							continue;
						}
						// The export uses the switch model, which holds the target version and the
						// overwrite choice.
						if (contributionZipFilePath == null) {
							ContributionBuilder builder = ContributionBuilder
									.getInstance(ServerContext.getInstance().getServerHome());
							try {
								contributionZipFilePath = builder.exportSwitchedContributionToZip(
										target, appName, contribution, tmpDir);
							} catch (Exception e) {
								// An export failure ends the group call; entries already added for
								// offline servers stay in the returned status.
								Exception e2 = new ContributionSwitchException(target.toString(),
										appName, contribution.getName(), contribution
												.getSwitchVersion(),
										"Failed to pack deployed contributions to zip file", e);
								log.error(e2);
								groupStatus.setException(e2);
								return groupStatus;
							}
						}
						// A fresh application status per server wraps that server's single
						// contribution status.
						AppOprStatusModel appStatus = new AppOprStatusModel(appName);
						ContributionOprStatusModel conStatus = new ContributionOprStatusModel(
								contribution.getName());
						try {
							// A status that is not OK is kept in conStatus; only an OK one sets
							// the success message.
							conStatus = switchContributionToRemoteServer(server,
									contributionZipFilePath, contribution);
							if (conStatus.isOK()) {
								serverStatus.setMessage(ResourceBundleHelper
										.getMessage("DEPLOY_SUCCESSFUL"));
							}
						} catch (Exception e) {
							Exception e2 = new ContributionSwitchException(target.toString(),
									appName, contribution.getName(), contribution
											.getSwitchVersion(),
									"Failed to switch contribution version to " + target, e);
							log.error(e2);
							conStatus.setException(e2);
						}
						// Copies the contribution's messages into the new application status, or
						// merges them when that status already has some.
						if (appStatus.getDeployMsgs() == null) {
							appStatus.setDeployMsgs(conStatus.getDeployMsgs());
						} else {
							if (conStatus.getDeployMsgs() != null)
								appStatus.setDeployMsgs(conStatus.getDeployMsgs().merge(
										appStatus.getDeployMsgs()));
						}
						appStatus.addContributionStatus(conStatus);
						serverStatus.setAppStatus(appStatus);
						// The entry is added after the attempt, so both successful and failed
						// switches appear in the group status.
						groupStatus.addServerStatus(serverStatus);
					} else {
						// 服务器没有启动，不作任何操作
						log.debug(server + " is not active, deloy nothing remotely.");
						serverStatus.setProcessed(false);
						serverStatus.setMessage(ResourceBundleHelper
								.getMessage("NOT_DEPLOY_FOR_SERVER_OFFLINE"));
						groupStatus.addServerStatus(serverStatus);
					}
				}
				if (contributionZipFilePath != null) {
					new File(contributionZipFilePath).delete();
				}
			}
			return groupStatus;
		} else {
			// Default returned unchanged when the server is inactive or not fully deployed; it is
			// named after the application, not the contribution.
			ContributionOprStatusModel ret = new ContributionOprStatusModel(appName);
			ServerModel server = (ServerModel) target;
			if (DomainManager.isActiveServer(server.getName())) {
				// Only a fully deployed application is switched; any other status logs and sends
				// nothing.
				if (app.getDeployStatus() == ApplicationModel.DEPLOY_STATUS_DEPLOYED) {
					ContributionBuilder builder = ContributionBuilder.getInstance(ServerContext
							.getInstance().getServerHome());
					String contributionZipFilePath = null;
					try {
						contributionZipFilePath = builder.exportSwitchedContributionToZip(target,
								appName, contribution, tmpDir);
					} catch (Exception e) {
						Exception e2 = new ContributionSwitchException(target.toString(), appName,
								contribution.getName(), contribution.getSwitchVersion(),
								"Failed to pack deployed contributions to zip file", e);
						log.error(e2);
						ret.setException(e2);
						return ret;
					}

					try {
						ret = switchContributionToRemoteServer(server, contributionZipFilePath,
								contribution);
					} catch (Exception e) {
						Exception e2 = new ContributionSwitchException(target.toString(), appName,
								contribution.getName(), contribution.getSwitchVersion(),
								"Failed to switch contribution version to " + target, e);
						log.error(e2);
						ret.setException(e2);
						return ret;
					} finally {
						// Deletes the exported zip after success and after failure, including the
						// early return in the catch block.
						new File(contributionZipFilePath).delete();
					}
				} else {
					log.debug(server + " has not been deployed application " + appName
							+ ",so deploy nothing remotely.");
				}
			} else {
				log.debug(server + " is not active,deploy nothing remotely.");
			}
			return ret;
		}
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#switchToVersion(String
	 *      contributionName,String version)
	 */
	public BaseOprStatus switchToVersion(String contributionName, String version) {
		// Checks both arguments, then delegates with keepCurrentConfig set to true, so the current
		// configuration is kept.
		if (contributionName == null) {
			throw new IllegalArgumentException("contributionName parameter is null");
		}
		if (version == null) {
			throw new IllegalArgumentException("version parameter is null");
		}
		return switchToVersion(contributionName, version, true);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#switchToVersion(String
	 *      contributionName,String version,boolean keepCurrentConfig)
	 */
	public BaseOprStatus switchToVersion(String contributionName, String version,
			boolean keepCurrentConfig) {
		// Failures before the remote phase come back as an application status even for a group;
		// only the remote result is group-shaped.
		AppOprStatusModel ret = new AppOprStatusModel(appName);
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target", targetName);
		}
		if (contributionName == null) {
			throw new IllegalArgumentException("contribution parameter is null");
		}
		if (version == null) {
			throw new IllegalArgumentException("version parameter is null");
		}
		// A missing application or contribution is logged and returned before the lock is checked.
		ApplicationModel app = DeployInfoManager.findApplication(target, appName);
		if (app == null) {
			Exception e = new ResourceNotFoundException("application on " + target, appName);
			log.error(e);
			ret.setException(e);
			return ret;
		}
		ContributionModel con = ContributionManager.findContribution(target, appName,
				contributionName);
		if (con == null) {
			Exception e = new ResourceNotFoundException("contribution of " + appName + " on "
					+ target, contributionName);
			log.error(e);
			ret.setException(e);
			return ret;
		}
		log.debug("Begin to switch application " + appName + "'s contribtion " + contributionName
				+ " to version " + version + " on " + target);
		// A lock refusal returns without logging, and nothing has been switched in the repository.
		if (UpdateLock.isLocked()) {
			ret.setException(new OperationLockedException("Deploy"));
			return ret;
		}
		UpdateLock.lock();
		try {
			// The repository switch happens first. If it fails, the managed servers are never
			// contacted and the lock is released here.
			ContributionManager.switchToVersion(target, appName, contributionName, version,
					keepCurrentConfig);
		} catch (Exception e) {
			log.error(e);
			ret.setException(new ContributionSwitchException(target.toString(), appName,
					contributionName, version, null, e));
			UpdateLock.unlock();
			return ret;
		}
		// The switch model copies the system flag, web context path and current version from the
		// record fetched before the switch call.
		ContributionDeployModel switchedCon = new ContributionDeployModel(con.getName());
		switchedCon.setSystem(con.isSystem());
		switchedCon.setWebCtxPath(con.getWebCtxPath());
		switchedCon.setSwitchVersion(version);
		// The overwrite flag is the inverse of keepCurrentConfig. For example, keepCurrentConfig
		// true gives overwriteConfig false.
		switchedCon.setOverwriteConfig(!keepCurrentConfig);
		switchedCon.setCurrentVersion(con.getCurrentVersion());
		BaseOprStatus result = null;
		try {
			result = switchContributionVersionRemote(target, app, switchedCon);
		} finally {
			UpdateLock.unlock();
		}
		// Success is only logged when the result is both OK and processed, but the result is
		// returned either way.
		if (result.isOK() && result.isProcessed()) {
			log.debug("Contribtion " + contributionName + " switched to version " + version);
		}
		return result;
	}

	/**
	 * Removes the given contributions from the target's active, fully deployed servers, collecting
	 * one status per server for a group.
	 */
	private BaseOprStatus undeployContributionRemote(TargetEnv target,
			List<ContributionModel> contributions, boolean deleteWebFiles) {
		ApplicationModel app = DeployInfoManager.findApplication(target, appName);

		if (target.isGroup()) {
			GroupOprStatusModel groupStatus = new GroupOprStatusModel(target.getName());
			// Group undeploy goes ahead when the group's status is 1 or 2, but each server is
			// still handled only when its own status is 1. Servers skipped this way get no entry
			// in the group status, while inactive servers get a bare entry.
			if (app.getDeployStatus() == ApplicationModel.DEPLOY_STATUS_DEPLOYED
					|| app.getDeployStatus() == ApplicationModel.DEPLOY_STATUS_DEPLOYED_PARTLY) {
				GroupModel group = DomainManager.getGroup(target.getName());
				List<ServerModel> servers = group.getServers();
				for (ServerModel server : servers) {
					ServerOprStatusModel serverStatus = new ServerOprStatusModel(server.getName());
					if (DomainManager.isActiveServer(server.getName())) {
						ApplicationModel appInServer = DeployInfoManager.findApplication(server,
								appName);
						if (appInServer.getDeployStatus() != ApplicationModel.DEPLOY_STATUS_DEPLOYED) {
							log.debug(server.getName() + " has not been deployed " + appName
									+ " successfully, undeploy nothing remotely.");
							continue;
						}
						// The fresh status is kept when the remote call throws, and the wrapped
						// exception is stored in it.
						AppOprStatusModel appStatus = new AppOprStatusModel(appName);
						try {
							log
									.debug("Begin to undeploy contributions from managed server "
											+ server);
							appStatus = undeployContributionsFromRemoteServer(server, contributions,
									deleteWebFiles);
							log.debug("Finished undeploying contributions from managed server "
									+ server);
						} catch (Exception e) {
							Exception e2 = new ContributionDeployException(target.toString(),
									appName, "Failed to undeploy contributions from " + target, e);
							log.error("Failed to undeploy contributions from managed server "
									+ server, e2);
							appStatus.setException(e2);
						}
						serverStatus.setAppStatus(appStatus);
						groupStatus.addServerStatus(serverStatus);
					} else {
						// 服务器没有启动，不作任何操作
						log.debug(server + " is not active,undeploy nothing remotely.");
						groupStatus.addServerStatus(serverStatus);
					}
				}
			}
			return groupStatus;
		} else {
			// Default for the server branch. The skip paths below clear the restart flag, since
			// nothing changed on the server.
			AppOprStatusModel ret = new AppOprStatusModel(appName);
			ServerModel server = (ServerModel) target;
			if (DomainManager.isActiveServer(server.getName())) {
				// Only a fully deployed server is contacted; partly deployed or error states are
				// skipped.
				if (app.getDeployStatus() == ApplicationModel.DEPLOY_STATUS_DEPLOYED) {
					try {
						log.debug("Begin to undeploy contributions from managed server " + server);
						ret = undeployContributionsFromRemoteServer(server, contributions,
								deleteWebFiles);
						log.debug("Finished undeploying contributions from managed server " + server);
					} catch (Exception e) {
						Exception e2 = new ContributionDeployException(target.toString(), appName,
								"Failed to undeploy contributions from " + target, e);
						log.error("Failed to undeploy contributions from managed server " + server,
								e2);
						ret.setException(e2);
						return ret;
					}
				} else {
					// The server is not fully deployed, so nothing is removed and no restart is
					// needed.
					ret.setNeedRestartApp(false);
					log.debug(server.getName() + " has not been deployed " + appName
							+ " successfully, undeploy nothing remotely.");
				}
			} else {
				ret.setNeedRestartApp(false);
				log.debug(server + " is not active,undeploy nothing remotely.");
			}
			return ret;
		}
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#undeployContributions(String[]
	 *      contributionNames,boolean deleteWebFiles)
	 */
	public BaseOprStatus undeployContributions(String[] contributionNames, boolean deleteWebFiles) {
		// Delegates with forced set to false.
		return undeployContributions(contributionNames, deleteWebFiles, false);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#undeployContributions(String[]
	 *      contributionNames,boolean deleteWebFiles,boolean forced)
	 */
	public BaseOprStatus undeployContributions(String[] contributionNames, boolean deleteWebFiles,
			boolean forced) {
		// The target is resolved without a null check here, and the application lookup below runs
		// against whatever was found.
		BaseOprStatus ret = null;
		if (isGroup) {
			ret = new GroupOprStatusModel(targetName);
		} else {
			ret = new AppOprStatusModel(appName);
		}
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		// A missing application is reported in the status before the names are checked.
		ApplicationModel app = DeployInfoManager.findApplication(target, appName);
		if (app == null) {
			Exception e = new ResourceNotFoundException("application on " + target, appName);
			ret.setException(e);
			log.error(e);
			return ret;
		}
		// An empty array is treated like null, and the lock is never taken.
		if (contributionNames == null || contributionNames.length == 0) {
			Exception e = new IllegalArgumentException("contributionNames parameter is null");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		// Stays true only when every name is missing. For example, {"x","y"} with neither present
		// returns the fresh status with no exception and without locking.
		boolean notFound = true;
		for (int i = 0; i < contributionNames.length; i++) {
			String conName = contributionNames[i];
			// Any contribution that belongs to a module stops the whole call before anything is
			// changed, even if the other names are valid.
			ContributionModel con = app.getContribution(conName);
			if (con != null && con.getModuleName() != null) {
				Exception e = new IllegalOperationException("contribution management",
						"undeployContribution",
						"It isn't allowed to undeploy contribution in system module:"
								+ con.getModuleName());
				ret.setException(e);
				log.error(e);
				return ret;
			}
			if (con == null) {
				log.warn("Contribution " + conName + " not found, so can not be undeployed.");
				// Missing names are blanked in the caller's own array, which is then passed to the
				// repository. For example, {"a","missing","b"} becomes {"a","","b"}.
				contributionNames[i] = "";
			} else {
				notFound = false;
			}
		}
		if (notFound == true) {
			return ret;
		}
		String contributionNameStr = "";
		// The joined name list is built only when debug logging is on. Otherwise it stays "", and
		// the exception message below carries the empty string as well.
		if (log.isDebugEnabled()) {
			// Joins the non-blank names. For {"a","","b"} this gives "a,b", and for {"","b"} the
			// blank first element gets no comma, so the result is "b".
			StringBuffer buf = new StringBuffer();
			boolean first = true;
			for (String name : contributionNames) {
				if (first) {
					first = false;
				} else if (name.length() > 0 && buf.length() > 0) {
					buf.append(",");
				}
				if (name.length() > 0) {
					buf.append(name);
				}
			}
			contributionNameStr = buf.toString();
		}
		log.debug("Begin to undeploy application " + appName + "'s contribtions "
				+ contributionNameStr + " on " + target);

		/************************* if server or group is locked *************************/
		if (UpdateLock.isLocked()) {
			// 当前有部署任务执行中，不能同时卸载
			Exception e = new OperationLockedException("Undeploy");
			ret.setException(e);
			log.error(e);
			return ret;
		}
		// The lock covers both phases. The repository catch unlocks explicitly, and the remote
		// phase unlocks in its finally block.
		UpdateLock.lock();

		List<ContributionModel> undeployedCons = null;
		
		try {
			log.debug("Begin to delete contributons from admin server's repository.");
			// forced is passed only to the repository phase; the remote phase works from the list
			// this call returns.
			undeployedCons = ContributionManager.undeployContributions(target, appName,
					contributionNames, forced);
			log.debug("Finished deleting contributons from admin server's repository.");
		} catch (Exception e) {
			log.error(e);
			// The wrapped exception carries contributionNameStr, which is empty when debug logging
			// is off.
			ret.setException(new ContributionUndeployException(target.toString(), appName,
					contributionNameStr,
					"Failed to delete contributions repository from admin server.", e));
			UpdateLock.unlock();
			return ret;
		}

		log
				.debug("Begin to delete contributons from managed server's working dir and application server's ear/war.");
		BaseOprStatus result = null;
		try {
			// Only contributions that the repository reports as undeployed are sent on to the
			// managed servers.
			result = undeployContributionRemote(target, undeployedCons, deleteWebFiles);
			log
					.debug("Finished deleting contributons from managed server's working dir and application server's ear/war.");
		} finally {
			UpdateLock.unlock();
		}
		if (result.isOK()) {
			log.debug("Finished undeployed application " + appName + "'s contribtions "
					+ contributionNameStr + " on " + target);
		} else {
			log.debug("Failed to undeploy application " + appName + "'s contribtions "
					+ contributionNameStr + " on " + target);
		}
		return result;
	}

	/**
	 * Removes named contributions from one server through its deployer MBean, with the same
	 * connect-then-proxy steps as deployment.
	 */
	private AppOprStatusModel undeployContributionsFromRemoteServer(ServerModel server,
			List<ContributionModel> contributions, boolean deleteWebFiles) {
		AppOprStatusModel ret = new AppOprStatusModel(appName);
		MBeanServerConnection mbs = null;
		try {
			mbs = MBeanServerFactory.getMBeanServer(server.getIp(), server.getAdminPort());
		} catch (Exception e) {
			Exception sysexp = new ContributionUndeployException(server.toString(),
					appName, null, "can not connect to remote mbean server at " + server.getIp()
							+ ":" + server.getAdminPort(), e);
			log.error(sysexp);
			ret.setException(sysexp);
			return ret;
		}
		ObjectName objName = JMXHelper.newAppDeployerObjName(appName);
		ApplicationDeployerMBean bean = null;
		try {
			bean = MBeanServerAccessor.newProxyInstance(mbs, objName,
					ApplicationDeployerMBean.class);
		} catch (Exception e) {
			Exception e2 = new ContributionUndeployException(server.getName(), appName, null,
					"Failed to find application deployer mbean " + objName.getCanonicalName(), e);
			ret.setException(e2);
			log.error(e2);
			return ret;
		}

		// The names come from the models returned by the repository, not from the caller's array,
		// so blanked entries are not sent.
		String[] contributionNames = new String[contributions.size()];
		for (int i = 0; i < contributions.size(); i++) {
			contributionNames[i] = contributions.get(i).getName();
		}

		try {
			// A remote exception is wrapped and stored in the fresh status, and the call returns
			// without the isStarted check.
			ret = bean.undeployContributions(contributionNames, deleteWebFiles);
		} catch (Exception e) {
			Exception e2 = new ContributionUndeployException(server.toString(), appName,
					"Failed to undeploy contributions from managed server " + server, e);
			log.error(e2);
			ret.setException(e2);
			return ret;
		}

		if (ret.isOK()) {
			log.debug("Successfully undeployed contributions from " + server);
		} else {
			log.error(ret.getException());
		}
		// When the application is not started on that server, no restart is needed.
		if (!bean.isStarted()) {
			ret.setNeedRestartApp(false);
		}
		return ret;
	}

	/**
	 * 卸载平台模块
	 * 
	 * @param moduleNames
	 * @return
	 */
	public BaseOprStatus undeployPlatformModules(String[] moduleNames) {
		// Unlike deployPlatformModules, an empty module list is thrown here instead of being
		// returned in a status.
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target", targetName);
		}
		if (moduleNames == null || moduleNames.length == 0) {
			throw new IllegalArgumentException("moduleNames parameter is null");
		}

		// The lock and admin-side failure paths return an application status even when the target
		// is a group. Only the remote result below is group-shaped.
		BaseOprStatus ret = new AppOprStatusModel(appName);
		// Joined once and reused in the log lines.
		String joinedModuleNames = StringHelper.joinStrings(moduleNames, ",");
		log.debug("Begin to undeploy platform modules " + joinedModuleNames + " to " + appName
				+ " of " + target);
		/************************* if server or group is locked *************************/
		if (UpdateLock.isLocked()) {
			// 当前有部署任务执行中，不能同时卸载
			ret.setException(new OperationLockedException("Undeploy"));
			return ret;
		}
		UpdateLock.lock();

		List<ContributionModel> undeployedCons = null;
		try {
			log.debug("Begin to undeploy platform modules " + joinedModuleNames
					+ " from admin server's repository");
			// The repository decides which contributions make up these modules and returns them
			// for the remote phase.
			undeployedCons = ContributionManager
					.undeployPlatformModules(target, appName, moduleNames);
			log.debug("Finished undeploying platform modules " + joinedModuleNames
					+ " from admin server's repository");
		} catch (Exception e) {
			log.error(e);
			ret.setException(e);
			UpdateLock.unlock();
			return ret;
		}

		log.debug("Begin to undeploy platform modules " + joinedModuleNames
				+ " from managed server(s)");
		try {
			// Module undeploys always delete web files on the managed servers.
			ret = undeployContributionRemote(target, undeployedCons, true);
			log.debug("Finished undeploying platform modules " + joinedModuleNames
					+ " from managed server(s)");
		} finally {
			UpdateLock.unlock();
		}
		if (ret.isOK()) {
			log.debug("Finished undeploying platform modules " + joinedModuleNames + " to "
					+ appName + " of " + target);
		} else {
			log.debug("Failed to undeploy platform modules " + joinedModuleNames + " to " + appName
					+ " of " + target);
		}
		return ret;
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#updateAppDeployStatus(int)
	 */
	public void updateAppDeployStatus(int deployStatus) {
		// Only the seven listed status constants are accepted. Any other value throws before the
		// target is looked up, so nothing is written.
		if (deployStatus != ApplicationModel.DEPLOY_STATUS_DELETE_ERROR
				&& deployStatus != ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR
				&& deployStatus != ApplicationModel.DEPLOY_STATUS_DEPLOYED
				&& deployStatus != ApplicationModel.DEPLOY_STATUS_DEPLOYED_PARTLY
				&& deployStatus != ApplicationModel.DEPLOY_STATUS_NO_DEPLOY
				&& deployStatus != ApplicationModel.DEPLOY_STATUS_UNDEPLOY_ERROR
				&& deployStatus != ApplicationModel.DEPLOY_STATUS_UNDEPLOYED_PARTLY) {
			throw new InvalidParameterException("applicatin deploy status", deployStatus + "",
					"Invalid value", null);
		}
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target", targetName);
		}
		// This is the only write path for a manual status, and it goes to the repository record,
		// not to any managed server.
		DeployInfoManager.manualUpdateApplicationDeployStatus(target, appName, deployStatus);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listAvailablePlatformModules(Locale locale)
	 */
	public Module[] listAvailablePlatformModules(Locale locale) {
		// Unlike the list queries above, a missing target is thrown here before
		// ContributionManager is called.
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target in domain", targetName);
		}
		return ContributionManager.listAvailablePlatformModules(target, appName, locale);
	}

	/**
	 * @see com.allavan.system.application.mbean.ApplicationMBean#listDeployedPlatformModules(Locale locale)
	 */
	public Module[] listDeployedPlatformModules(Locale locale) {
		// Mirrors the available-modules query, but for modules already deployed to this
		// application on the target.
		TargetEnv target = null;
		if (isGroup) {
			target = DomainManager.getGroup(targetName);
		} else {
			target = DomainManager.getServer(targetName);
		}
		if (target == null) {
			throw new ResourceNotFoundException("target in domain", targetName);
		}
		return ContributionManager.listDeployedPlatformModules(target, appName, locale);
	}

}
