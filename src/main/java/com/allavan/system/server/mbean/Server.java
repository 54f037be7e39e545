/*
 * Exposes management operations for one server or group target held as a ServerModel: creating,
 * deleting, importing, deploying, synchronizing, undeploying and exporting applications, plus
 * simple attribute getters. Create, delete and import change the domain through ApplicationManager
 * and then register or unregister an Application MBean on the local MBean server under a name
 * built by JMXHelper. Deploy, sync and undeploy take the shared UpdateLock and reach the target's
 * ServerDeployerMBean through a JMX proxy at the server's IP and admin port. They then record the
 * resulting deploy status back through ApplicationManager. The status-returning operations report
 * failures inside the AppOprStatusModel, while null arguments and export failures are thrown.
 */
package com.allavan.system.server.mbean;

import com.allavan.system.Constants;
import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.AppDataSourceModel;
import com.allavan.system.application.mbean.AppOprStatusModel;
import com.allavan.system.application.mbean.Application;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.exception.ApplicationDeployException;
import com.allavan.system.exception.ApplicationUndeployException;
import com.allavan.system.exception.IllegalOperationException;
import com.allavan.system.exception.MBeanRegisterException;
import com.allavan.system.exception.MBeanUnregisterException;
import com.allavan.system.exception.OperationLockedException;
import com.allavan.system.exception.ResourceDeleteException;
import com.allavan.system.exception.ResourceExportException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.exception.SystemServiceException;
import com.allavan.system.exception.ValidationException;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.MBeanServerAccessor;
import com.allavan.system.management.MBeanServerFactory;
import com.allavan.ext.system.helper.FileHelper;
import com.allavan.ext.system.i18n.ResourceBundleHelper;
import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.impl.deploy.DeployInfoManager;
import com.allavan.system.impl.deploy.DomainManager;
import com.allavan.system.impl.deploy.UpdateLock;
import com.allavan.system.impl.helper.ApplicationBuilder;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.impl.helper.TargetEnvBuilder;

import java.io.File;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class Server implements ServerMBean {

    /**
     * Shared by all instances: each operation logs its start and end at debug level, failures at
     * error level, and refused actions at warn level.
     */
    private static Logger log = LogFactory.getLogger(Server.class);
    /**
     * Upper bound in milliseconds for waitForAppStarted; with 60000 the polling gives up after
     * roughly 60 seconds even if the application never reports started.
     */
    private static long MAX_WAIT_TIME_FOR_APP_STARTED = 60000;
    /**
     * 被管理的服务器
     */
    private ServerModel server;

    /**
     * 构造器，根据给定的服务器名初始化相关ServerModel对象
     * 
     * @param serverName 服务器名
     */
    public Server(String serverName) {
        // Resolves the name against the domain; an unknown name fails construction with
        // ResourceNotFoundException instead of producing an instance with no model.
        this.server = DomainManager.getServer(serverName);
        if (server == null) {
            throw new ResourceNotFoundException("server", serverName);
        }
    }

    /**
     * Wraps an already-resolved ServerModel without consulting DomainManager, and rejects null so
     * later methods can dereference the field without checking.
     */
    public Server(ServerModel server) {
        if (server == null) {
            throw new IllegalArgumentException("server parameter should not be null");
        }
        this.server = server;
    }

    /**
     * 在服务器上创建一个应用。<br>
     * 说明：该操作如果发生异常，并不抛出，而是把异常保存在AppOprStatusModel对象里返回。
     * 
     * @param appName 应用名称
     * @param datasource 应用数据源
     * @param options 可选变量，形式为 key=value的字符串数组，例如 "app.publish.key1=value1"
     * @return AppOprStatusModel 操作结果信息
     */
    public AppOprStatusModel createApplication(String appName, AppDataSourceModel datasource, String[] options) {
        // A null name is treated as a caller error and thrown. Every later failure is captured in
        // the returned status object instead.
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        log.debug("Begin to create Application " + appName + " for server " + server.getName());
        // The status starts with no exception. Each failure branch below sets one and returns
        // early, so a status without an exception means the application was created and its MBean
        // registered.
        AppOprStatusModel ret = new AppOprStatusModel(appName); // create a result object
		// The admin application name is reserved. Trying to create it yields an
		// IllegalOperationException in the status and never reaches ApplicationManager.
		if(appName.equals(Constants.EOS_ADMIN_APPNAME)){
			SystemServiceException sysexp = new IllegalOperationException("application management",
					"createAplication", "It isn't permitted to create Admin application:"
							+ appName);
			ret.setException(sysexp);
			log.error(sysexp);
			return ret;
		}
        if (null == datasource) {
            Exception e = new IllegalArgumentException(
                    "The parameter datasource for ServerMBean's createApplication method is null.");
            log.error(e);
            ret.setException(e);
            return ret;
        }
        // Looks the target up again by name rather than trusting the cached model, so a server
        // removed from the domain after this instance was built is reported as
        // ResourceNotFoundException.
        TargetEnv target = DomainManager.getServer(this.server.getName());
        if (target == null) {
            Exception e = new ResourceNotFoundException("server", this.server.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }
        try {
            // The application is created in the domain first. The MBean is registered only after
            // this succeeds, so a failed creation leaves no Application MBean behind.
            ApplicationManager.createApplication(target, appName, datasource, options);

        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }
        try {
            // Registers an Application MBean carrying the target's name, whether it is a group,
            // and the application name. If registration fails, the application already exists in
            // the domain but the status reports MBeanRegisterException.
            MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
            ObjectName objName = JMXHelper.newAppObjName(target, appName);
            mbs.registerMBean(new Application(target.getName(), target.isGroup(), appName), objName);
            log.debug("Register " + appName + "' MBean " + objName.getCanonicalName() + " to mbean server.");
        } catch (Exception e1) {
            Exception e = new MBeanRegisterException("application", appName, e1);
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Created Application " + appName + " for server " + this.server.getName());
        return ret;

    }
    
    /**
     * 在服务器上创建一个应用。<br>
     * 说明：该操作如果发生异常，并不抛出，而是把异常保存在AppOprStatusModel对象里返回。
     * 
     * @param appName 应用名称
     * @param hasDefaultDS 是否使用默认数据源
     * @param options 可选变量，形式为 key=value的字符串数组，例如 "app.publish.key1=value1"
     * @return AppOprStatusModel 操作结果信息
     */
    public AppOprStatusModel createApplication(String appName, boolean hasDefaultDS, String[] options) {
        // Same flow as the datasource overload, except that the datasource choice is the
        // hasDefaultDS flag passed through to ApplicationManager, so there is no datasource null
        // check.
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        log.debug("Begin to create Application " + appName + " for server " + server.getName());
        AppOprStatusModel ret = new AppOprStatusModel(appName); // create a result object
		if(appName.equals(Constants.EOS_ADMIN_APPNAME)){
			SystemServiceException sysexp = new IllegalOperationException("application management",
					"createAplication", "It isn't permitted to create Admin application:"
							+ appName);
			ret.setException(sysexp);
			log.error(sysexp);
			return ret;
		}
        TargetEnv target = DomainManager.getServer(this.server.getName());
        if (target == null) {
            Exception e = new ResourceNotFoundException("server", this.server.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }
        try {
            // Any exception from creation goes into the status and skips the MBean registration
            // below.
            ApplicationManager.createApplication(target, appName, hasDefaultDS, options);

        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }
        try {
            MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
            ObjectName objName = JMXHelper.newAppObjName(target, appName);
            // The MBean name comes from the same JMXHelper call that deleteApplication uses to
            // unregister it, which keeps the pair consistent.
            mbs.registerMBean(new Application(target.getName(), target.isGroup(), appName), objName);
            log.debug("Register " + appName + "' MBean " + objName.getCanonicalName() + " to mbean server.");
        } catch (Exception e1) {
            Exception e = new MBeanRegisterException("application", appName, e1);
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Created Application " + appName + " for server " + this.server.getName());
        return ret;

    }
    
	/**
	 * 从Domain中删除一个应用。<br>说明：该操作如果发生异常，并不抛出，而是把异常保存在AppOprStatusModel对象里返回。
	 * 
	 * @param appName
	 *            应用名称
	 * @return AppOprStatusModel 操作结果信息
	 */
    public AppOprStatusModel deleteApplication(String appName) {
		// This logs before the null check, so a null name is first logged as the text null and
		// then rejected with IllegalArgumentException.
		log.debug("Begin to delete application " + appName + " from server "
        + this.server.getName());
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        AppOprStatusModel ret = new AppOprStatusModel(appName); // create a result object
		// Deleting the admin application is refused through the status, with nothing changed in
		// the domain.
		if (appName.equals(Constants.EOS_ADMIN_APPNAME)){
			SystemServiceException sysexp = new IllegalOperationException("application management",
					"deleteAplication", "It isn't permitted to delete Admin application:"
							+ appName);
			ret.setException(sysexp);
			log.error(sysexp);
			return ret;
		}
        TargetEnv target = DomainManager.getServer(this.server.getName());
        if (target == null) {
            Exception e = new ResourceNotFoundException("server", this.server.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }
        // An application unknown on this target is reported in the status without an error log
        // entry.
        ApplicationModel app = ApplicationManager.findApplication(target, appName);
        if (app == null) {
            ret.setException(new ResourceNotFoundException("application in " + target, appName));
            return ret;
        }
        try {
            // validateAction decides whether deletion is allowed in the application's current
            // state. A refusal is recorded as a warning with processed set to false, and nothing
            // is changed.
            ApplicationManager.validateAction(target, app, ApplicationModel.ACTION_DELETE); // 删除操作
        } catch (Exception e) {
            log.warn(e);
            ret.setProcessed(false);
            ret.setWarning(e);
            return ret;
        }
        try {
            ApplicationManager.deleteApplication(target, appName);
        } catch (ResourceDeleteException e) {
            // A ResourceDeleteException marks the application with DELETE_ERROR but does not
            // return, so the MBean unregistration below still runs.
            log.error(e);
            ret.setException(e);
            ApplicationManager.updateAppDeployStatus(target, appName, ApplicationModel.DEPLOY_STATUS_DELETE_ERROR); // 删除失败
        } catch (Exception e) {
            // Any other deletion failure returns immediately, and the Application MBean stays
            // registered.
            log.error(e);
            ret.setException(e);
            return ret;
        }
        try {
            MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
            ObjectName objName = JMXHelper.newAppObjName(target, appName);
            // Unregisters only when JMXHelper produced a name. Any failure while unregistering is
            // wrapped in MBeanUnregisterException and returned in the status.
            if (null != objName) {
            	mbs.unregisterMBean(objName);
                log.debug("unRegister " + appName + "' MBean " + objName.getCanonicalName()
                        + " from mbean server.");
            }
        } catch (Exception e1) {
            Exception e = new MBeanUnregisterException("application", appName, e1);
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Deleted application " + appName + " from server " + this.server.getName());
        return ret;
	}

	/**
     * 在当前服务器上部署应用，通过服务器的部署MBean完成；如果是Admin或本地服务器，传递zip包路径，否则传递zip包内容。<br>
     * 说明：该操作如果发生异常，并不抛出，而是把异常保存在AppOprStatusModel对象里返回。
     * 
     * @param appName 应用名称
     * @return AppOprStatusModel 操作结果信息
     */
    public AppOprStatusModel deployApplication(String appName) {
        // Only a null name is thrown here. The admin check, lookup, validation and all deployment
        // failures are reported through the status.
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        AppOprStatusModel ret = new AppOprStatusModel(appName); // create a result object
        if(appName.equals(Constants.EOS_ADMIN_APPNAME)){
			SystemServiceException sysexp = new IllegalOperationException("application management",
					"deployAplication", "It isn't permitted to deploy Admin application:"
							+ appName);
			ret.setException(sysexp);
			log.error(sysexp);
			return ret;
		}
        if (this.server == null) {
            Exception e = new ResourceNotFoundException("server", this.server.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }
        // Uses the cached server model, unlike create and delete, which look the server up again
        // through DomainManager.
        ApplicationModel app = ApplicationManager.findApplication(this.server, appName);
        if (app == null) {
            ret.setException(new ResourceNotFoundException("application in " + server, appName));
            return ret;
        }
        try {
            // ACTION_DEPLOY validation runs before the lock is taken, so a refused deploy returns
            // a warning without touching UpdateLock.
            ApplicationManager.validateAction(this.server, app, ApplicationModel.ACTION_DEPLOY); // 部署操作
        } catch (Exception e) {
            log.warn(e);
            ret.setProcessed(false);
            ret.setWarning(e);
            return ret;
        }

        log.debug("Begin to deploy application " + appName + " to " + this.server.getName());

        // 加锁
        if (UpdateLock.isLocked()) {
            // If another deploy, sync or undeploy holds the shared UpdateLock, this returns
            // OperationLockedException at once instead of waiting.
            ret.setException(new OperationLockedException("Deploy"));
            return ret;
        } else {
            // From this point every return releases the lock: each early-return branch below calls
            // UpdateLock.unlock() before returning, and the normal path unlocks after the deployer
            // call.
            UpdateLock.lock();
        }

        // 获取appDir的zip包路径
        ApplicationBuilder builder = ApplicationBuilder.getInstance(ServerContext.getInstance().getServerHome());
        String appZipPath = "";
        try {
            // Packs the application's current version into a zip under the server home and returns
            // its path. The finally blocks around the deployer call delete this temporary file.
            appZipPath = builder.exportAppWithCurrentVersion(this.server, app);
        } catch (Exception e1) {
            Exception e = new ApplicationDeployException(this.server.toString(), appName,
                    "failed to pack appDir to zip file.", e1);
            ret.setException(e);
            log.error(e);
            // 删除该zip包
            new File(appZipPath).delete();
            // 释放锁
            UpdateLock.unlock();
            return ret;
        }

        String ip = this.server.getIp();
        int adminPort = this.server.getAdminPort();
        // Local means the target's IP string equals the current server's IP exactly. Together with
        // the admin flag, this decides below whether the zip travels as a path or as bytes.
        boolean isAdminServer = this.server.isAdminServer(); // 是否为Admin服务器
        // 是否为当前服务器
        boolean isLocal = this.server.getIp().equals(DomainManager.getCurrentServer().getIp());
        MBeanServerConnection mbs = null;
        ServerDeployerMBean serverDeployerMBean = null;
        //Get the connection of this server
        try {
            // Opens a JMX connection to the target's IP and admin port and builds a typed
            // ServerDeployerMBean proxy over it. Any exception here becomes an
            // ApplicationDeployException in the status after the lock is released.
            mbs = MBeanServerFactory.getMBeanServer(ip, adminPort);
            ObjectName objectName = JMXHelper.newServerDeployerObjName();
            serverDeployerMBean = MBeanServerAccessor.newProxyInstance(mbs,
                    objectName, ServerDeployerMBean.class);
        } catch (Exception e) {
            SystemServiceException sysexp = new ApplicationDeployException(this.server
                    .toString(), appName, "can not connect to remote mbean server at "
                    + this.server.getIp() + ":" + this.server.getAdminPort()
                    + " or Failed to find required mbean.", e);
            log.error(sysexp);
            ret.setException(sysexp);
            // 释放锁
            UpdateLock.unlock();
            return ret;
        }

        /**
         * 如果既不是Admin服务器也不是当前服务器，则读取zip包内容到内存，以字节数组传递到远程服务器；
         * 否则直接传递zip包路径
         */

        if (!isAdminServer && !isLocal) {
            // For a target that is neither the admin server nor at this IP, the zip travels as
            // bytes inside the JMX call. Its whole size is therefore held in memory here; for
            // example, a 40 MB package means a 40 MB array.
            try {
                // 读取文件内容到内存字节数组
                byte[] buf = FileHelper.readFileToBytes(appZipPath);
                log.debug("Set appByteArr bytes array to request read from " + appZipPath);
                // The deployer's returned status replaces the local one and becomes this method's
                // result. An OK result maps to DEPLOYED and anything else to DEPLOY_ERROR.
                ret = serverDeployerMBean.deployApplication(appName, buf);
                if (ret.isOK()) {
                    ApplicationManager.updateAppDeployStatus(this.server, appName,
                            ApplicationModel.DEPLOY_STATUS_DEPLOYED);
                } else {
                    log.error(ret.getException());
                    ApplicationManager.updateAppDeployStatus(this.server, appName,
                            ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                }
            } catch (Exception e) {
                // An exception from reading the file or from the JMX call is set on the current
                // status. The lock is released before returning, and the finally block still
                // deletes the zip.
                log.error(e);
                ret.setException(e);
                // 释放锁
                UpdateLock.unlock();
                return ret;
            } finally {
                // Runs whether the call succeeded or threw, so the temporary zip is removed once
                // the deployer has been invoked.
                new File(appZipPath).delete(); // 删除zip文件
            }
        } else {
            // For the admin server or a same-IP target, only the path string is sent and the
            // deployer reads the file itself. The status mapping matches the byte-array branch.
            try {
                ret = serverDeployerMBean.deployApplication(appName, appZipPath);
                if (ret.isOK()) {
                    ApplicationManager.updateAppDeployStatus(this.server, appName,
                            ApplicationModel.DEPLOY_STATUS_DEPLOYED);
                } else {
                    log.error(ret.getException());
                    ApplicationManager.updateAppDeployStatus(this.server, appName,
                            ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                }

            } catch (Exception e) {
                // On an exception the deploy status is left as it was, and the exception is added
                // to the status before the lock is released.
                log.error(e);
                ret.setException(e);
                // 释放锁
                UpdateLock.unlock();
                return ret;
            } finally {
                new File(appZipPath).delete(); // 删除zip文件
            }
        }
        // 释放锁
        UpdateLock.unlock();
        // The lock is already released at this point. The outcome here only selects the log
        // message, and the caller sees any deployer exception through the returned status.
        if (ret.isOK()) {
            log.debug("Finished deploying application " + appName + " to "
                    + this.server.getName());
        } else {
            log.debug("Failed to deploy application " + appName + " to " + this.server.getName());
        }
        return ret;
    }

    /**
     * 同步远端的应用
     * 
     * @param appName 应用名称
     * @return AppOprStatusModel 操作结果信息
     */
    public AppOprStatusModel syncApplication(String appName) {
        // Follows deployApplication step for step but calls the deployer's syncApplication and
        // records SYNC_ERROR on failure. It adds two steps: copying the admin server's startup
        // state, and an optional wait for start at the end.
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        AppOprStatusModel ret = new AppOprStatusModel(appName); // create a result object
        // Synchronizing the admin application is refused through the status.
        if(appName.equals(Constants.EOS_ADMIN_APPNAME)){
			SystemServiceException sysexp = new IllegalOperationException("application management",
					"deployAplication", "It isn't permitted to synchronize Admin application:"
							+ appName);
			ret.setException(sysexp);
			log.error(sysexp);
			return ret;
		}
        if (this.server == null) {
            Exception e = new ResourceNotFoundException("server", this.server.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }
        // As in deploy, the cached server model is searched, and a missing application is reported
        // without logging.
        ApplicationModel app = ApplicationManager.findApplication(this.server, appName);
        if (app == null) {
            ret.setException(new ResourceNotFoundException("application in " + server, appName));
            return ret;
        }
        try {
            // ACTION_SYNC validation. A refusal returns a warning with processed set to false
            // before any lock is taken.
            ApplicationManager.validateAction(this.server, app, ApplicationModel.ACTION_SYNC); // 同步操作
        } catch (Exception e) {
            log.warn(e);
            ret.setProcessed(false);
            ret.setWarning(e);
            return ret;
        }

        log.debug("Begin to synchronize application " + appName + " to " + this.server.getName());

        // 加锁
        if (UpdateLock.isLocked()) {
            // The lock is shared with deploy and undeploy, so a sync is rejected rather than
            // queued while either of them is running.
            ret.setException(new OperationLockedException("Sync"));
            return ret;
        } else {
            UpdateLock.lock();
        }

        // 获取appDir的zip包路径
        ApplicationBuilder builder = ApplicationBuilder.getInstance(ServerContext.getInstance().getServerHome());
        String appZipPath = "";
        try {
            // Same export as deployApplication, producing a temporary zip that the finally blocks
            // around the deployer call remove.
            appZipPath = builder.exportAppWithCurrentVersion(this.server, app);
        } catch (Exception e1) {
            Exception e = new ApplicationDeployException(this.server.toString(), appName,
                    "failed to pack appDir to zip file.", e1);
            ret.setException(e);
            log.error(e);
            // 删除该zip包
            new File(appZipPath).delete();
            // 释放锁
            UpdateLock.unlock();
            return ret;
        }

        String ip = this.server.getIp();
        int adminPort = this.server.getAdminPort();
        // The admin flag and the same-IP test together choose the path or byte-array branch below,
        // just as in deploy.
        boolean isAdminServer = this.server.isAdminServer(); // 是否为Admin服务器
        // 是否为当前服务器
        boolean isLocal = this.server.getIp().equals(DomainManager.getCurrentServer().getIp());
        MBeanServerConnection mbs = null;
        ServerDeployerMBean serverDeployerMBean = null;
        try {
            // Any connection or proxy failure is reported as ApplicationDeployException after the
            // lock is released.
            mbs = MBeanServerFactory.getMBeanServer(ip, adminPort);
            ObjectName objectName = JMXHelper.newServerDeployerObjName();
            serverDeployerMBean = MBeanServerAccessor.newProxyInstance(mbs,
                    objectName, ServerDeployerMBean.class);
        } catch (Exception e) {
            SystemServiceException sysexp = new ApplicationDeployException(this.server
                    .toString(), appName, "can not connect to remote mbean server at "
                    + this.server.getIp() + ":" + this.server.getAdminPort()
                    + " or Failed to find required mbean.", e);
            log.error(sysexp);
            ret.setException(sysexp);
            // 释放锁
            UpdateLock.unlock();
            return ret;
        }

        /**
         * 如果既不是Admin服务器也不是当前服务器，则读取zip包内容到内存，以字节数组传递到远程服务器；
         * 否则直接传递zip包路径
         */

        if (!isAdminServer && !isLocal) {
            // Byte-array branch: the whole zip is read into memory and sent through JMX to a
            // target that is neither the admin server nor at this IP.
            try {
                // 读取文件内容到内存字节数组
                byte[] buf = FileHelper.readFileToBytes(appZipPath);
                log.debug("Set appByteArr bytes array to request read from " + appZipPath);
                ret = serverDeployerMBean.syncApplication(appName, buf);
                // A successful sync records DEPLOYED, the same value a deploy records; a failed
                // result records SYNC_ERROR.
                if (ret.isOK()) {
                    ApplicationManager.updateAppDeployStatus(this.server, appName,
                            ApplicationModel.DEPLOY_STATUS_DEPLOYED);
                } else {
                    log.error(ret.getException());
                    ApplicationManager.updateAppDeployStatus(this.server, appName,
                            ApplicationModel.DEPLOY_STATUS_SYNC_ERROR);
                }
            } catch (Exception e) {
                log.error(e);
                ret.setException(e);
                // 释放锁
                UpdateLock.unlock();
                return ret;
            } finally {
                new File(appZipPath).delete(); // 删除zip文件
            }

        } else {
            // Path branch for the admin server or a same-IP target: only the zip's path is sent.
            try {
                ret = serverDeployerMBean.syncApplication(appName, appZipPath);
                if (ret.isOK()) {
                    ApplicationManager.updateAppDeployStatus(this.server, appName,
                            ApplicationModel.DEPLOY_STATUS_DEPLOYED);
                } else {
                    log.error(ret.getException());
                    ApplicationManager.updateAppDeployStatus(this.server, appName,
                            ApplicationModel.DEPLOY_STATUS_SYNC_ERROR);
                }
                // 更新Admin上应用的启动状态及时间
                if (isAdminServer) {
                    // Reads the application's actual runtime record and writes its started flag
                    // under the default server name. The timestamp written is the startup time
                    // when the application is started and the stop time otherwise.
                    ApplicationModel oldApp = DeployInfoManager
                            .findActualRuntimeServerApplication(appName);
                    // When there is no runtime record, nothing is copied and the stored startup
                    // status stays as it was.
                    if (oldApp != null) {
                        if (oldApp.isStarted()) {
                            DeployInfoManager.updateAppStartupStatus(Constants.DEFAULT_EOS_SERVER_NAME,
                                    appName, oldApp.isStarted(), oldApp.getStartupTime());
                        } else {
                            DeployInfoManager.updateAppStartupStatus(Constants.DEFAULT_EOS_SERVER_NAME,
                                    appName, oldApp.isStarted(), oldApp.getStopTime());
                        }
                    }
                }
            } catch (Exception e) {
                // The exception is set on the current status and the lock is released. The finally
                // block still deletes the zip.
                log.error(e);
                ret.setException(e);
                // 释放锁
                UpdateLock.unlock();
                return ret;
            } finally {
                new File(appZipPath).delete(); // 删除zip文件
            }
        }
        // 释放锁
        UpdateLock.unlock();
        // The lock is released before this logging, so the wait below never holds it.
        if (ret.isOK()) {
            log.debug("Finished syncronizing application " + appName + " to "
                    + this.server.getName());
        } else {
            log.debug("Failed to synchronize application " + appName + " to "
                    + this.server.getName());
        }
        // for tomcat and jboss, wait for the application to start before returning
        if (server.getType().equals(Constants.SERVER_TYPE_TOMCAT)
                || server.getType().equals(Constants.SERVER_TYPE_JBOSS)) {
            // Only Tomcat and JBoss targets block here, for up to MAX_WAIT_TIME_FOR_APP_STARTED
            // milliseconds. The wait runs whether or not the sync succeeded, and its outcome does
            // not change the returned status.
            waitForAppStarted(appName);
        }
        return ret;
    }

    /**
     * 等待服务器上的应用启动,最长时间为 MAX_WAIT_TIME_FOR_APP_STARTED 毫秒
     * 
     * @param appName 应用名称
     */
    private void waitForAppStarted(String appName) {
        // Polls the target's deploy info about once a second until the application reports started
        // or more than 60000 ms have passed. That means roughly 60 checks after the first, and a
        // timeout just returns with no signal to the caller.
        long startTime = System.currentTimeMillis();
        boolean started = DeployInfoManager.getTargetDeployInfo(this.server).getApplication(appName)
                .isStarted();
        while (!started) {
            long endTime = System.currentTimeMillis();
            if ((endTime - startTime) > MAX_WAIT_TIME_FOR_APP_STARTED) {
                break;
            }
            try {
                // Any exception from sleep, including an interrupt, is ignored, and polling
                // continues on the next pass.
                Thread.sleep(1000);
            } catch (Exception e) {
                // do nothing
            }
            // Fetches the deploy info again on each pass, so a start recorded between polls is
            // seen.
            started = DeployInfoManager.getTargetDeployInfo(this.server).getApplication(appName)
                    .isStarted();
        }
    }

    /**
     * 将Domain中指定的应用收集到指定的目录中。
     * 
     * @param appName 应用名称
     * @param toDir 用于存放应用的目录
     * @return 应用收集到指定目录后的zip包路径+名字
     */
    public String exportApplication(String appName, String toDir) {
        // Unlike the status-returning operations, the export methods throw: null arguments as
        // IllegalArgumentException, and failures as the exceptions described below.
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        if (null == toDir) {
            throw new IllegalArgumentException("toDir parameter is null.");
        }
        if (this.server == null) {
            throw new ResourceNotFoundException("server", this.server.getName());
        }
        try {
            // Only SystemServiceException is caught, logged and rethrown unchanged; other runtime
            // exceptions pass through without being logged here.
            return ApplicationManager.exportApplication(this.server, appName, toDir);
        } catch (SystemServiceException e) {
            log.error(e);
            throw e;
        }
    }

    /**
     * 导出部署的所有应用
     * 
     * @param toDir 导出目录
     * @param appNames 应用名称
     * @return 导出的路径
     */
    public String exportAppsForDeploy(String toDir, String[] appNames) {
        if (null == toDir) {
            throw new IllegalArgumentException("toDir parameter is null.");
        }
        // An empty array is rejected just like null, so at least one application name is required.
        if (null == appNames || appNames.length == 0) {
            throw new IllegalArgumentException(
                    "appNames parameter is null or appNames's length is 0.");
        }
        if (this.server == null) {
            throw new ResourceNotFoundException("server", this.server.getName());
        }
        // The builder is obtained for the server home from ServerContext. Any failure is logged
        // and wrapped in ResourceExportException of kind deployapps, identified by the server
        // name.
        TargetEnvBuilder builder = TargetEnvBuilder.getInstance(ServerContext.getInstance().getServerHome());
        try {
            return builder.exportAppsForDeploy(this.server, toDir, appNames);
        } catch (Exception e) {
            log.error(e);
            throw new ResourceExportException("deployapps", this.server.getName(), null, e);
        }
    }

    /**
     * 导出某个应用的WEB应用ear包
     * 
     * @param appName 应用名称
     * @param toDir 导出目录
     * @return 导出的路径
     */
    public String exportEar(String appName, String toDir) {
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        if (null == toDir) {
            throw new IllegalArgumentException("toDir parameter is null.");
        }
        if (this.server == null) {
            throw new ResourceNotFoundException("server", this.server.getName());
        }
        try {
            // Every exception is logged and wrapped in ResourceExportException of kind ear,
            // identified by the application name plus the server's string form.
            return ApplicationManager.exportEar(this.server, appName, toDir);
        } catch (Exception e) {
            log.error(e);
            throw new ResourceExportException("ear", appName + " of " + this.server, null, e);
        }
    }

    /**
     * 导出EOS Home
     * 
     * @param toDir 导出目录
     * @return 导出的路径
     */
    public String exportEosHome(String toDir) {
        if (null == toDir) {
            throw new IllegalArgumentException("toDir parameter is null.");
        }
        if (this.server == null) {
            throw new ResourceNotFoundException("server", this.server.getName());
        }
        TargetEnvBuilder builder = TargetEnvBuilder.getInstance(ServerContext.getInstance().getServerHome());
        try {
            // Failures are logged and wrapped in ResourceExportException of kind eosHome,
            // identified by the server name.
            return builder.exportEosHome(this.server, toDir);
        } catch (Exception e) {
            log.error(e);
            throw new ResourceExportException("eosHome", this.server.getName(), null, e);
        }
    }

    /**
     * 在指定的Server下，根据给定的应用名获取应用的具体信息。
     * 
     * @param appName 应用名
     * @return ApplicationModel 指定名称的应用；如果指定的应用不存在，则返回null
     */
    public ApplicationModel findApplication(String appName) {
        // Looks the server up by name on every call, so the result reflects the domain's current
        // record rather than the cached model.
        return ApplicationManager.findApplication(DomainManager.getServer(this.server.getName()),
                appName);
    }

    /**
     * Name of the wrapped model; undeployApplication uses it to look the current server entry up
     * again.
     */
    public String getServerName() {
        return this.server.getName();
    }

    /**
     * 将应用zip包导入到当前服务器，应用名取自zip包
     * 
     * @param appZipPath 应用zip包路径
     * @return AppOprStatusModel 操作结果信息
     */
    public AppOprStatusModel importApplication(String appZipPath) {
        if (null == appZipPath) {
            throw new IllegalArgumentException("appZipPath parameter is null.");
        }
        if (this.server == null) {
            throw new ResourceNotFoundException("server", this.server.getName());
        }
        String appName = null;
        AppOprStatusModel ret = null;
        try {
            // The status is created with the placeholder name NOAPP because the real name is known
            // only after the zip is inspected.
            ret = new AppOprStatusModel("NOAPP");
            // checkAppZip yields the application name. Any Throwable, errors included, is reported
            // as a damaged zip, while a null result leads to the invalid-export message below.
            appName = ApplicationBuilder.checkAppZip(appZipPath);
        } catch (Throwable e1) {
            Exception e = new ValidationException(ResourceBundleHelper.getMessage("DAMAGED_ZIP_FILE"));
            log.error(e);
            ret.setException(e);
            return ret;
        }

        if (null == appName) {
            ret = new AppOprStatusModel("NOAPP");
            ValidationException e = new ValidationException(
                    ResourceBundleHelper.getMessage("INVALID_APP_EXPORT_ZIP"));
            log.error(e);
            ret.setException(e);
            return ret;
        }
        // From here on the status carries the real application name read from the zip.
        ret = new AppOprStatusModel(appName);
        log.debug("Begin to import Application " + appName + " for server " + this.server.getName());
        try {
            // Imports into the cached server model. As in createApplication, the Application MBean
            // is registered only after the import succeeds.
            ApplicationManager.importApplication(this.server, appZipPath);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }
        try {
            MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
            ObjectName objName = JMXHelper.newAppObjName(this.server, appName);
            mbs.registerMBean(
                    new Application(this.server.getName(), this.server.isGroup(), appName),
                    objName);
            log.debug("Register " + appName + "' MBean " + objName.getCanonicalName()
                    + " to mbean server.");
        } catch (Exception e1) {
            Exception e = new MBeanRegisterException("application", appName, e1);
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Imported Application " + appName + " for server " + this.server.getName());
        return ret;

    }

    /**
     * 判断Server是否是当前活动的服务器
     * 
     * @return 如果当前服务器是活动的服务器，返回true，否则返回false
     */
    public boolean isActive() {
        // Delegates to DomainManager by name instead of reading any flag from the cached model.
        return DomainManager.isActiveServer(this.server.getName());
    }

    /**
     * 列出在指定服务器上部署的所有应用。所有应用包括系统应用和用户应用
     * 
     * @return 指定服务器上所有应用的信息。
     */
    public ApplicationModel[] listApplications() {
        // Looks the server up again by name and asks ApplicationManager for its applications,
        // using the two-argument form that covers both system and user applications.
        return ApplicationManager.listApplications(
                DomainManager.getServer(this.server.getName()), true);
    }

    /**
     * 列出在指定服务器上部署的系统应用。
     * 
     * @return 指定服务器上所有系统应用的信息。
     */
    public ApplicationModel[] listSystemApplications() {
        // Same lookup through the three-argument form. Only the first flag distinguishes the two
        // lists: true here, false in listUserApplications.
        return ApplicationManager.listApplications(
                DomainManager.getServer(this.server.getName()), true, true);
    }

    /**
     * 列出在指定服务器上部署的用户应用。
     * 
     * @return 指定服务器上所有用户应用的信息。
     */
    public ApplicationModel[] listUserApplications() {
        // The first flag is false here, which selects user applications rather than system ones.
        return ApplicationManager.listApplications(
                DomainManager.getServer(this.server.getName()), false, true);
    }

    /**
     * 在当前服务器上撤销应用的部署
     * 
     * @param appName 应用名称
     * @return AppOprStatusModel 操作结果信息。
     */
    public AppOprStatusModel undeployApplication(String appName) {
        // Logs before the null check, as deleteApplication does, so a null name appears in the log
        // before it is rejected.
        log.debug("Begin to undeploy application " + appName + " from "
                + this.server.getName());
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        AppOprStatusModel ret = new AppOprStatusModel(appName); // creat a result object
        if (appName.equals(Constants.EOS_ADMIN_APPNAME)){
			SystemServiceException sysexp = new IllegalOperationException("application management",
					"undeployAplication", "It isn't permitted to undeploy Admin application:"
							+ appName);
			ret.setException(sysexp);
			log.error(sysexp);
			return ret;
		}
        // This local variable shadows the field with a freshly resolved model. Everything below,
        // including the JMX address, uses it, while the not-found message uses the cached field's
        // name.
        ServerModel server = DomainManager.getServer(this.getServerName());
        if (server == null) {
            Exception e = new ResourceNotFoundException("server", this.server.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }
        ApplicationModel app = ApplicationManager.findApplication(server, appName);
        if (app == null) {
            ret.setException(new ResourceNotFoundException("application in " + server, appName));
            return ret;
        }
        try {
            // ACTION_UNDEPLOY validation. A refusal returns a warning with processed set to false,
            // before the lock is taken.
            ApplicationManager.validateAction(server, app, ApplicationModel.ACTION_UNDEPLOY); // 撤销部署操作
        } catch (Exception e) {
            log.warn(e);
            ret.setProcessed(false);
            ret.setWarning(e);
            return ret;
        }

        // 加锁
        if (UpdateLock.isLocked()) {
            // Shares UpdateLock with deploy and sync, so an undeploy is rejected while either is
            // running.
            ret.setException(new OperationLockedException("Undeploy"));
            return ret;
        } else {
            UpdateLock.lock();
        }

        String ip = server.getIp();
        int adminPort = server.getAdminPort();
        MBeanServerConnection mbs = null;
        ServerDeployerMBean serverDeployerMBean = null;
        try {
            // Undeploy has no package to send, so it connects right after locking and passes only
            // the application name to the deployer.
            mbs = MBeanServerFactory.getMBeanServer(ip, adminPort);
            ObjectName objectName = JMXHelper.newServerDeployerObjName();
            serverDeployerMBean = MBeanServerAccessor.newProxyInstance(mbs,
                    objectName, ServerDeployerMBean.class);
        } catch (Exception e) {
            SystemServiceException sysexp = new ApplicationUndeployException(server.toString(),
                    appName, "can not connect to remote mbean server at " + server.getIp() + ":"
                            + server.getAdminPort() + " or Failed to find required mbean.", e);
            log.error(sysexp);
            ret.setException(sysexp);
            // 释放锁
            UpdateLock.unlock();
            return ret;
        }
        try {
            // A successful result resets the deploy status to NO_DEPLOY; a failed result records
            // UNDEPLOY_ERROR.
            ret = serverDeployerMBean.undeployApplication(appName);
            if (ret.isOK()) {
                ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_NO_DEPLOY);
            } else {
                log.error(ret.getException());
                ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_UNDEPLOY_ERROR);
            }
        } catch (Exception e) {
            // Unlike deploy and sync, an exception here also records UNDEPLOY_ERROR before the
            // lock is released.
            log.error(e);
            ret.setException(e);
            ApplicationManager.updateAppDeployStatus(server, appName,
                    ApplicationModel.DEPLOY_STATUS_UNDEPLOY_ERROR);
            // 释放锁
            UpdateLock.unlock();
            return ret;
        }
        // 释放锁
        UpdateLock.unlock();
        // Only success is logged at the end. A failed result returns after the error already
        // logged above.
        if (ret.isOK()) {
            log.debug("Undeployed application " + appName + " from " + server.getName());
        }
        return ret;

    }

    /**
     * Raw type string of the model; syncApplication compares this same value against the Tomcat
     * and JBoss constants.
     */
    public String getType() {
        return this.server.getType();
    }
    
    public String getVersion(){
    	return this.server.getVersion();
    }
    
    /**
     * The same IP that deploy, sync and undeploy use to open the JMX connection.
     */
    public String getIP(){
    	return this.server.getIp();
    }
    
    /**
     * The admin port paired with the IP to reach the target's MBean server.
     */
    public int getAdminPort(){
    	return this.server.getAdminPort();
    }
}
