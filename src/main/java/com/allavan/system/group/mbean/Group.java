/*
 * Provides the management operations for one server group: adding and removing member servers,
 * creating, importing, exporting, deleting, deploying, synchronizing, undeploying and updating
 * applications, and listing applications and servers. Most public operations re-read the group
 * from DomainManager by the held group's name, so they act on the current domain record rather
 * than on the snapshot kept in the field. Deploy and sync pack the application into one zip, push
 * it to each member server through a ServerDeployerMBean proxy, and record a deploy status for
 * each server. A private fold method then turns those per-server outcomes into one status for the
 * group. Undeploy follows the same loop without a zip. Deploy, sync, undeploy, import, create and
 * delete report most failures inside the returned status model instead of throwing, while the
 * export and lookup operations throw.
 */
package com.allavan.system.group.mbean;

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
import com.allavan.system.exception.ResourceDeleteException;
import com.allavan.system.exception.ResourceExportException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.exception.SystemServiceException;
import com.allavan.system.exception.ValidationException;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.MBeanServerAccessor;
import com.allavan.system.management.MBeanServerFactory;
import com.allavan.system.server.mbean.ServerDeployerMBean;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.server.mbean.ServerOprStatusModel;
import com.allavan.ext.system.helper.FileHelper;
import com.allavan.ext.system.i18n.ResourceBundleHelper;
import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.impl.deploy.DomainManager;
import com.allavan.system.impl.helper.ApplicationBuilder;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.impl.helper.TargetEnvBuilder;
import com.allavan.system.impl.rmi.IDeployRMIService;
import com.allavan.system.impl.rmi.RemoteServiceFactory;

import java.io.File;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Group MBean
 */
public class Group implements GroupMBean {
    /**
     * One logger is shared by every instance; failures that are returned inside status models are
     * also logged here, mostly at error level.
     */
    private static Logger log = LogFactory.getLogger(Group.class);
    /**
     * Snapshot of the group taken at construction. Its name is the key used to fetch a fresh copy
     * from DomainManager in most operations, while getType, getVersion, isCluster, isActive and
     * getGroup read the snapshot itself.
     */
    private GroupModel group;

    /**
     * Constructor method
     * @deprecated
     */
    @Deprecated
    public Group(String name) {
        // Resolves the group by name through DomainManager; an unknown name fails construction
        // with ResourceNotFoundException, so a built instance never holds a null group.
        group = DomainManager.getGroup(name);
        if(group == null)
            throw new ResourceNotFoundException("group", name);
    }
    
    /**
     * Wraps a group model that has already been loaded. A null model is rejected here, so every
     * later group.getName() call has a value to read.
     */
    public Group(GroupModel group) {
        if(group == null)
            throw new IllegalArgumentException("group parameter should not be null");
        this.group = group;
    }

    /**
     * Adds a server to this group.
     */
    public ServerOprStatusModel addServer(ServerModel server) {
        // A null server is a caller error and is thrown; failures past this check are returned in
        // the status model instead.
        if (server == null) {
            throw new IllegalArgumentException("server parameter is null.");
        }
        log.debug("Begin to add server " + server.getName() + " for group " + group.getName());
        
        // The status is keyed by the server's name. A DomainManager failure is logged and stored
        // in it rather than thrown, so callers must inspect the returned model to tell success
        // from failure.
        ServerOprStatusModel ret = new ServerOprStatusModel(server.getName());
        try {
            // Membership is changed by group name, so this acts on the domain's current record of
            // the group rather than on the held snapshot.
            DomainManager.addServerForGroup(group.getName(), server);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Added server " + server.getName() + " for group " + group.getName());
        return ret;
    }

    /**
     * Deploys one application to every member server. The guards run in order: the admin
     * application is refused, the group is re-fetched, the application must exist in it, the
     * group-level deploy must pass validation, and clusters are refused. After that the zip is
     * packed, each server is handled, and the results are folded into the group status. A failed
     * validation is reported as a warning with processed set to false, while the other guard
     * failures are reported as exceptions.
     */
    public GroupOprStatusModel deployApplication(String appName) {
        if (appName == null) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        // [Admin application]
        GroupOprStatusModel ret = new GroupOprStatusModel(this.group.getName());
        // The admin application can never be deployed through a group; an error status is returned
        // before any server is touched.
        if (appName.equals(Constants.EOS_ADMIN_APPNAME)) {
            SystemServiceException sysexp =
                new IllegalOperationException("application management", "deployAplication",
                    "It isn't permitted to deploy Admin application:" + appName);
            ret.setException(sysexp);
            log.error(sysexp);
            return ret;
        }

        // This local variable shadows the field for the rest of the method, so the server list and
        // application records come from the domain's current state. A group removed since
        // construction yields ResourceNotFoundException.
        GroupModel group = DomainManager.getGroup(this.group.getName());
        if (null == group) {
            Exception e = new ResourceNotFoundException("group", this.group.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }

        // A missing application is stored in the status without being logged.
        ApplicationModel app = ApplicationManager.findApplication(group, appName);
        if (app == null) {
            ret.setException(new ResourceNotFoundException("application in " + group, appName));
            return ret;
        }

        try {
            // validateAction throws when the deploy action is not allowed in the application's
            // current state. That is treated as a skipped operation, a warning with processed
            // false, rather than a failure.
            ApplicationManager.validateAction(group, app, ApplicationModel.ACTION_DEPLOY);
        } catch (Exception e) {
            log.warn(e.getMessage());
            ret.setWarning(e);
            ret.setProcessed(false);
            return ret;
        }

        // Cluster groups are refused for deploy and get an error status; syncApplication is the
        // path that handles clusters.
        if (group.isCluster()) {
            String message = "application " + appName + " in " + group.getName();
            Exception e = new IllegalOperationException("application management",
                "deployApplication", message);
            ret.setException(e);
            log.error(e);
            return ret;
        }

        log.debug("Begin to deploy application " + appName + " to " + group.getName());
        // 0. Pack appDir to a zip file (it will be transfered to server side.)
        ApplicationBuilder builder = ApplicationBuilder.getInstance(ServerContext.getInstance().getServerHome());
        String appZipPath = "";
        try {

            // Packs the application at its current version into a single zip that is reused for
            // every member server. If packing throws, the catch below still tries to remove
            // whatever file the path names.
            appZipPath = builder.exportAppWithCurrentVersion(group, app);
        } catch (Exception e1) {
            Exception e =
                new ApplicationDeployException(group.toString(), appName,
                    "failed to pack appDir to zip file.", e1);
            ret.setException(e);
            log.error(e);
            
            // 如果发生异常删除zip文件
            new File(appZipPath).delete();
            return ret;
        }

        // 1. Deploy app to every server.
        List<ServerModel> servers = group.getServers();
        // Each member gets its own status entry, even when it is skipped, so the group status
        // lists every server. A server whose validation fails is marked processed false; the fold
        // later judges it by the deploy status stored for it.
        for (ServerModel server : servers) {
            ServerOprStatusModel serverResult = new ServerOprStatusModel(server.getName());
            ApplicationModel appInServer = ApplicationManager.findApplication(server, appName);
            AppOprStatusModel appResult = new AppOprStatusModel(appName);
            try {
                ApplicationManager.validateAction(server, appInServer, ApplicationModel.ACTION_DEPLOY);
            } catch (Exception e) {
                log.warn(e.getMessage());
                appResult.setWarning(e);
                appResult.setProcessed(false);
                serverResult.setAppStatus(appResult);
                ret.addServerStatus(serverResult);
                continue;
            }
            // The helper has already written this server's stored deploy status by the time it
            // returns, and the fold depends on that.
            appResult = deployApplicationToServer(server, appName, appZipPath, builder);
            serverResult.setAppStatus(appResult);
            ret.addServerStatus(serverResult);
        }

        // 2. Update App Status.
        try {
            // Folds the per-server outcomes into the group's deploy status. If that throws, the
            // failure becomes an ApplicationDeployException in the result, and the finally block
            // still removes the zip.
            updateGroupAppDeployStatus(ret, group, appName);
        } catch (Exception e1) {
            Exception e =
                new ApplicationDeployException(group.toString(), appName,
                    "Failed to update application's status.", e1);
            ret.setException(e);
            log.error(e);
            return ret;
        } finally {
            // The finally block removes the zip whether the status update succeeds or throws; on
            // the success path this is the only place the zip is deleted.
            new File(appZipPath).delete();
        }

        log.debug("Finished deploying application " + appName + " to " + group.getName());
        return ret;
    }

    /**
     * Synchronizes one application to every member server. It mirrors deployApplication, using the
     * sync action in place of deploy, with one difference: cluster groups are allowed. For a
     * WebLogic cluster, the application is first stopped through the cluster's admin server. A
     * failure at that step aborts the operation before any zip is packed or any server is
     * contacted.
     */
    public GroupOprStatusModel syncApplication(String appName) {
        if (appName == null) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        // [Admin application]
        GroupOprStatusModel ret = new GroupOprStatusModel(this.group.getName());
        if (appName.equals(Constants.EOS_ADMIN_APPNAME)) {
            SystemServiceException sysexp =
                new IllegalOperationException("application management", "deployAplication",
                    "It isn't permitted to sync Admin application:" + appName);
            ret.setException(sysexp);
            log.error(sysexp);
            return ret;
        }

        // The group is re-fetched so the cluster settings and server list checked below are
        // current.
        GroupModel group = DomainManager.getGroup(this.group.getName());
        if (null == group) {
            Exception e = new ResourceNotFoundException("group", this.group.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }

        // A missing application is recorded in the status without being logged, as in deploy.
        ApplicationModel app = ApplicationManager.findApplication(group, appName);
        if (app == null) {
            ret.setException(new ResourceNotFoundException("application in " + group, appName));
            return ret;
        }

        try {
            // A failed group-level sync validation returns a warning with processed false, and no
            // cluster or server is contacted.
            ApplicationManager.validateAction(group, app, ApplicationModel.ACTION_SYNC);
        } catch (Exception e) {
            log.warn(e.getMessage());
            ret.setWarning(e);
            ret.setProcessed(false);
            return ret;
        }

        log.debug("Begin to synchronize application " + appName + " to " + group.getName());
        // 0. Stop app if group is a weblogic cluster.
        if (group.isCluster()) {
            log.debug(group + " is a cluster");
            // All three conditions are needed for the stop step: the cluster type must be
            // WebLogic, an admin server IP must be recorded, and the application must be started.
            // For example, a WebLogic cluster whose application is already stopped goes straight
            // to packing.
            if (group.getType().equals(Constants.SERVER_TYPE_WEBLOGIC) && 
                            group.getClusterAdminServerIP() != null && app.isStarted()) {
                log.debug("Stop application by weblogic cluster's admin server");
                
                // Stop the app through the admin server's remote deploy service.
                IDeployRMIService deployer;
                try {
                    // The admin port is stored as a string and parsed here. A non-numeric value
                    // throws NumberFormatException, which this catch turns into a returned
                    // exception like any lookup failure.
                    deployer =
                        RemoteServiceFactory.getDeployService(group.getClusterAdminServerIP(),
                            Integer.parseInt(group.getClusterAdminServerPort()));
                } catch (Exception e) {
                    ret.setException(e);
                    log.error("Can nott get remote deployer service of weblogic admin server on "
                        + group.getClusterAdminServerIP() + ":"
                        + group.getClusterAdminServerPort(), e);
                    return ret;
                }

                try {
                    // If the remote stop fails, the exception is returned and no member server is
                    // synchronized.
                    deployer.stopApplication(appName);
                } catch (Exception e) {
                    ret.setException(e);
                    log.error("Can not get deployer client on weblogic admin server "
                        + group.getClusterAdminServerIP() + ":"
                        + group.getClusterAdminServerPort(), e);
                    return ret;
                }
            }
        }

        // 1. Pack appDir to a zip file (it will be transfered to server side.)
        ApplicationBuilder builder = ApplicationBuilder.getInstance(ServerContext.getInstance().getServerHome());
        String appZipPath = "";
        try {
            // A single zip at the application's current version is shared by all member servers in
            // the loop below.
            appZipPath = builder.exportAppWithCurrentVersion(group, app);
        } catch (Exception e1) {
            Exception e =
                new ApplicationDeployException(group.toString(), appName,
                    "failed to pack appDir to zip file.", e1);
            ret.setException(e);
            log.error(e);

            // 如果发生异常删除zip文件
            new File(appZipPath).delete();
            return ret;
        }

        // 2. Sync app to every server.
        List<ServerModel> servers = group.getServers();
        // Same per-server pattern as deploy: a failed validation gives a skipped entry with a
        // warning, and any other server goes through syncApplicationToServer.
        for (ServerModel server : servers) {
            ServerOprStatusModel serverResult = new ServerOprStatusModel(server.getName());
            ApplicationModel appInServer = ApplicationManager.findApplication(server, appName);
            AppOprStatusModel appResult = new AppOprStatusModel(appName);
            try {
                ApplicationManager.validateAction(server, appInServer, ApplicationModel.ACTION_SYNC);
            } catch (Exception e) {
                log.warn(e.getMessage());
                appResult.setWarning(e);
                appResult.setProcessed(false);
                serverResult.setAppStatus(appResult);
                ret.addServerStatus(serverResult);
                continue;
            }

            // The helper records DEPLOYED or DEPLOY_ERROR for the server, so the deploy-status
            // fold below also serves sync.
            appResult = syncApplicationToServer(server, appName, appZipPath, builder);
            serverResult.setAppStatus(appResult);
            ret.addServerStatus(serverResult);
        }

        // 3. Update App Status.
        try {
            // Sync outcomes are folded with the same rules as deploy, because a successful sync
            // leaves the server marked as deployed.
            updateGroupAppDeployStatus(ret, group, appName);
        } catch (Exception e1) {
            Exception e =
                new ApplicationDeployException(group.toString(), appName,
                    "Failed to update application's status.", e1);
            ret.setException(e);
            log.error(e);
            return ret;
        } finally {
            // Removes the shared zip whether or not the status update succeeded.
            new File(appZipPath).delete();
        }

        log.debug("Finished syncronizing application " + appName + " to " + group.getName());
        return ret;
    }

    /**
     * Deploys the packed application to one server, local or remote.
     */
    private AppOprStatusModel deployApplicationToServer(ServerModel server, String appName,
                    String appZipPath, ApplicationBuilder builder) {
        // Deploys the packed application to a single server in three steps: check that the server
        // is active, build a proxy for its deployer MBean, then send either the zip path or the
        // zip's bytes. Each outcome after the proxy is built is also written to the server's
        // stored deploy status.
        log.debug("Begin to deploy application " + appName + " to  " + server.getName());
        // Prepared before any check so that the early returns always have a status to carry their
        // warning or exception.
        AppOprStatusModel ret = new AppOprStatusModel(appName);
        //如果应用部署之前就已经不允许部署，则返回，返回的是warning.
        if (!DomainManager.isActiveServer(server.getName())) {
            String message = "application " + appName + " in " + server.getName();
            Exception e =
                new IllegalOperationException("application management", "deployApplication",
                    message);            
            ret.setWarning(e);
            // skipped, as in sync: the group status then goes by the server's stored status
            ret.setProcessed(false);
            log.debug(e);
            return ret;
        }

        // 1. Prepare remote deployer MBean proxy.
        String ip = server.getIp();
        int adminPort = server.getAdminPort();
        MBeanServerConnection mbs = null;
        ServerDeployerMBean serverDeployerMBean = null;
        try {
            // The connection uses the server's IP and admin port. If the connection fails or the
            // deployer MBean cannot be found, an ApplicationDeployException is returned and the
            // server's stored status is not touched.
            mbs = MBeanServerFactory.getMBeanServer(ip, adminPort);
            ObjectName objectName = JMXHelper.newServerDeployerObjName();
            serverDeployerMBean =
                MBeanServerAccessor.newProxyInstance(mbs, objectName, ServerDeployerMBean.class);
        } catch (Exception e) {
            SystemServiceException sysexp =
                new ApplicationDeployException(server.toString(), appName,
                    "can not connect to remote mbean server at " + server.getIp() + ":"
                        + server.getAdminPort() + " or Failed to find required mbean.", e);
            log.error(sysexp);
            ret.setException(sysexp);
            return ret;
        }

        // 2. Deploy app on local server.
        boolean isLocal = server.getIp().equals(DomainManager.getCurrentServer().getIp());
        if (isLocal) {
            try {
                // The status returned by the deployer replaces the prepared one, and its isOK
                // result decides whether DEPLOYED or DEPLOY_ERROR is stored for the server.
                ret = serverDeployerMBean.deployApplication(appName, appZipPath);
                if (ret.isOK()) {
                    ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_DEPLOYED);
                    log.debug("Finished deploying application " + appName
                        + " to local " + server.getName());
                } else {
                    log.error(ret.getException());
                    ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                }
            } catch (Exception e) {
                log.error(e);
                // If the deployer returned null, ret.isOK() throws and ret is null at this point,
                // so a fresh status is built to carry the exception.
                if (ret == null)
                    ret = new AppOprStatusModel(appName);
                ret.setException(e);
                
                ApplicationManager.updateAppDeployStatus(server, appName,
                    ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                return ret;
            }
        } else {
            // 3. Deploy app on remote server.
            try {
                // The whole zip is read into memory and passed as a byte array through the JMX
                // proxy, because a remote host cannot read this server's file path.
                byte[] buf = FileHelper.readFileToBytes(appZipPath);
                log.debug("Set appByteArr bytes array to request read from " + appZipPath);
                ret = serverDeployerMBean.deployApplication(appName, buf);
                if (ret.isOK()) {
                    ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_DEPLOYED);
                    log.debug("Finished deploying application " + appName
                        + " to remote " + server.getName());
                } else {
                    log.error(ret.getException());
                    ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                }
            } catch (Exception e) {
                log.error(e);
                if (ret == null)
                    ret = new AppOprStatusModel(appName);
                ret.setException(e);
                ApplicationManager.updateAppDeployStatus(server, appName,
                    ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                return ret;
            }
        }

        // Reached only after the local or the remote branch has stored a status; the returned
        // model is whatever the deployer sent back.
        return ret;
    }

    /** 
     * Synchronizes the packed application to one server, local or remote.
     */
    private AppOprStatusModel syncApplicationToServer(ServerModel server, String appName,
        String appZipPath, ApplicationBuilder builder) {
        // Same shape as deployApplicationToServer but calls the deployer's sync operations. A
        // successful sync stores DEPLOYED and a failed one stores DEPLOY_ERROR, which is what lets
        // the deploy-status fold serve sync as well.
        log.debug("Begin to synchronize application " + appName + " to  " + server.getName());
        // Starts as null. Each exit path either assigns the deployer's result or builds a status
        // when ret is still null.
        AppOprStatusModel ret = null;
        //如果应用部署之前就已经不允许部署，则返回，返回的是warning.
        if (!DomainManager.isActiveServer(server.getName())) {
            String message = "application " + appName + " in " + server.getName();
            Exception e =
                new IllegalOperationException("application management", "syncApplication",
                    message);            
            if (ret == null)
                ret = new AppOprStatusModel(appName);
            ret.setWarning(e);
            ret.setProcessed(false);
            log.debug(e.getMessage());
            return ret;
        }
        
        // 1. Prepare remote deployer MBean proxy.
        String ip = server.getIp();
        int adminPort = server.getAdminPort();
        MBeanServerConnection mbs = null;
        ServerDeployerMBean serverDeployerMBean = null;
        try {
            // A connection or lookup failure is returned as an ApplicationDeployException, and the
            // server's stored status is not changed.
            mbs = MBeanServerFactory.getMBeanServer(ip, adminPort);
            ObjectName objectName = JMXHelper.newServerDeployerObjName();
            serverDeployerMBean =
                MBeanServerAccessor.newProxyInstance(mbs, objectName, ServerDeployerMBean.class);
        } catch (Exception e) {
            SystemServiceException sysexp =
                new ApplicationDeployException(server.toString(), appName,
                    "can not connect to remote mbean server at " + server.getIp() + ":"
                        + server.getAdminPort() + " or Failed to find required mbean.", e);
            log.error(sysexp);
            if (ret == null)
                ret = new AppOprStatusModel(appName);
            ret.setException(sysexp);
            return ret;
        }

        // 2. Deploy app on local server.
        boolean isLocal = server.getIp().equals(DomainManager.getCurrentServer().getIp());
        if (isLocal) {
            try {
                // The deployer's status becomes the result, and isOK selects the deploy status
                // stored for this server.
                ret = serverDeployerMBean.syncApplication(appName, appZipPath);
                if (ret.isOK()) {
                    ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_DEPLOYED);
                    log.debug("Finished deploying application " + appName
                        + " to local " + server.getName());
                } else {
                    log.error(ret.getException());
                    ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                }
            } catch (Exception e) {
                log.error(e);
                // Covers a null return from the deployer, which leaves ret null when ret.isOK()
                // throws.
                if (ret == null)
                    ret = new AppOprStatusModel(appName);
                ret.setException(e);
                ApplicationManager.updateAppDeployStatus(server, appName,
                    ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                return ret;
            }
        } else {
            // 3. Deploy app on remote server.
            try {
                // Reads the shared zip into memory for transfer to the remote deployer MBean.
                byte[] buf = FileHelper.readFileToBytes(appZipPath);
                log.debug("Set appByteArr bytes array to request read from " + appZipPath);
                ret = serverDeployerMBean.syncApplication(appName, buf);
                if (ret.isOK()) {
                    ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_DEPLOYED);
                    log.debug("Finished deploying application " + appName
                        + " to remote " + server.getName());
                } else {
                    log.error(ret.getException());
                    ApplicationManager.updateAppDeployStatus(server, appName,
                        ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                }
            } catch (Exception e) {
                log.error(e);
                if (ret == null)
                    ret = new AppOprStatusModel(appName);
                ret.setException(e);
                ApplicationManager.updateAppDeployStatus(server, appName,
                    ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
                return ret;
            }
        }

        // The result comes from whichever branch ran; every path that reaches here has already
        // stored a status for the server.
        return ret;
    }
    
    /**
     * Derives the group's deploy status from per-server outcomes. A processed server that is not
     * OK sets the error flag and ends the scan at once. A skipped server is judged by its stored
     * status: DEPLOY_ERROR sets the error flag, and any other status except DEPLOYED marks the
     * group as not fully deployed. For example, with A processed OK, B skipped but stored
     * DEPLOYED, and C skipped with no deploy, the group becomes DEPLOYED_PARTLY.
     */
    private void updateGroupAppDeployStatus(GroupOprStatusModel groupStatus, GroupModel group,
        String appName) {
        boolean foundException = false; // 找到操作发生的异常或部署失败，则为TRUE.
        boolean processed = false; // 操作被处理过，即不能因有operation warning而跳过
        boolean hasNotDeployed = false;
        for (ServerOprStatusModel serverStatus : groupStatus.getServersStatus()) {
            if (serverStatus.isProcessed()) {
                processed = true;
                if (!serverStatus.isOK()) {
                    foundException = true;
                    break;
                }
            } else {
                // Skipped servers carry no usable result, so the application record stored for
                // that server is read from the domain instead.
                ApplicationModel appInServer =
                    ApplicationManager.findApplication(DomainManager.getServer(serverStatus
                        .getName()), appName);
                if (appInServer.getDeployStatus() == ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR) {
                    foundException = true;
                } else if (appInServer.getDeployStatus() != ApplicationModel.DEPLOY_STATUS_DEPLOYED) {
                    hasNotDeployed = true;
                }
            }
            // Once all three flags are set, no later server can change the outcome, so the scan
            // stops early.
            if (processed && foundException && hasNotDeployed)
                break;
        }

        // When no server was processed, for example when every member was skipped by validation,
        // the group's stored status is left unchanged. Otherwise an error takes precedence over a
        // partial deployment.
        if (processed)
            if (foundException) {
                ApplicationManager.updateAppDeployStatus(group, appName,
                    ApplicationModel.DEPLOY_STATUS_DEPLOY_ERROR);
            } else if (!hasNotDeployed) {
                ApplicationManager.updateAppDeployStatus(group, appName, ApplicationModel.DEPLOY_STATUS_DEPLOYED);
            } else {
                ApplicationManager.updateAppDeployStatus(group, appName,
                    ApplicationModel.DEPLOY_STATUS_DEPLOYED_PARTLY);
            }
    }

    /**
     * Operation export one application to local path.
     * It doesn't supply mechanism to copy the zip file from local to a client machine.
     * zip file will be created on the local server.
     */
    public String exportApplication(String appName, String toDir) {
        // Arguments are checked and failures are thrown rather than wrapped in a status. The zip
        // is written under toDir on this server's file system, and the returned string comes
        // directly from ApplicationManager.
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        if (null == toDir) {
            throw new IllegalArgumentException("toDir parameter is null.");
        }

        GroupModel group = DomainManager.getGroup(this.group.getName());
        if (group == null) {
            throw new ResourceNotFoundException("group", this.group.getName());
        }

        // Only SystemServiceException is caught, logged and rethrown unchanged; any other
        // exception passes through without being logged here.
        try {
            return ApplicationManager.exportApplication(group, appName, toDir);
        } catch (SystemServiceException e) {
            log.error(e);
            throw e;
        }
    }
    
    /**
     * Operation used to list one application of one group.
     */
    public ApplicationModel findApplication(String appName) {
        // The lookup uses the group re-fetched from DomainManager rather than the snapshot.
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
       
        return ApplicationManager.findApplication(DomainManager.getGroup(group.getName()), appName);
    }

    /**
     * Operation used to get group data structure.
     */
    public GroupModel getGroup() {
        // Callers get group.clone() instead of the field itself. This is the construction-time
        // snapshot; it is not re-read from DomainManager.
        return group.clone();
    }

    public String getGroupName() {
        // Returns the snapshot's name, which is the key every other operation uses to fetch the
        // group.
        return group.getName();
    }

    /**
     * Imports an application from a zip into the group. The zip is checked first, which also
     * yields the application's name. The zip is then imported, and an Application MBean is
     * registered for it in the local MBean server. Each step reports its failure in the returned
     * status and stops there.
     */
    public GroupOprStatusModel importApplication(String appZipPath) {
        if (null == appZipPath) {
            throw new IllegalArgumentException("appZipPath parameter is null.");
        }

        GroupOprStatusModel ret = new GroupOprStatusModel(this.group.getName());
        GroupModel group = DomainManager.getGroup(this.group.getName());
        if (group == null) {
            ResourceNotFoundException e = new ResourceNotFoundException("group", this.group.getName());
            ret.setException(e);
            return ret;
        }
        
        String appName = null;
        try {
            // checkAppZip yields the application's name from the zip. A thrown exception and a
            // null name both count as an invalid zip and are wrapped as ValidationException.
            appName = ApplicationBuilder.checkAppZip(appZipPath);
        } catch (Exception e1) {
            ValidationException e = new ValidationException(e1);
            log.error(e);
            ret.setException(e);
            return ret;
        }

        if (null == appName) {
            ValidationException e = new ValidationException("zip file is not Correct.");
            log.error(e);
            ret.setException(e);
            return ret;
        }
        
        log.debug("Begin to import Application " + appName + " for group " + group.getName());

        try {
            // Any import failure is returned before an MBean is registered.
            ApplicationManager.importApplication(group, appZipPath);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }

        try {
            MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
            ObjectName objName =
                JMXHelper.newAppObjName(group, appName);
            // The MBean is named from the group and the application name and built with the group
            // name and its isGroup flag. If registration fails, an MBeanRegisterException is
            // returned while the imported application stays in place.
            mbs.registerMBean(new Application(this.group.getName(), group.isGroup(), appName), objName);
            log.debug("Register " + appName + "' MBean " + objName.getCanonicalName()
                    + " to mbean server.");
        } catch (Exception e1) {
            Exception e = new MBeanRegisterException("application", appName, e1);
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Finished importing Application "
                + appName + " for group " + group.getName());
        return ret;
    }

    /**
     * Operation used to list applications of one group.
     */
    public ApplicationModel[] listApplications() {
        // Lists applications for the current group record; the boolean is passed straight to
        // ApplicationManager, and the server overload below passes false.
        return ApplicationManager.listApplications(DomainManager.getGroup(group.getName()),
            true);
    }

    /**
     * Operation used to list copies of the servers included by one group.
     */
    public ServerModel[] listServers() {
        // Builds a new array whose elements are clone() results of the domain's server models, so
        // storing into it does not touch the array from DomainManager.
        ServerModel[] servers = DomainManager.listServersOfGroup(group.getName());
        ServerModel[] rets = new ServerModel[servers.length];
        for(int i = 0; i < servers.length; ++ i)
            rets[i] = servers[i].clone();
        return rets;
    }

    /**
     * Operation used to delete an application of this group and unregister its MBean.
     */
    public GroupOprStatusModel deleteApplication(String appName) {
        // Deletes an application from the group, then unregisters its MBean. The admin application
        // is refused, and a failed delete validation becomes a warning with processed false. A
        // ResourceDeleteException is recorded along with DELETE_ERROR, and the MBean is still
        // unregistered. Any other delete failure also records DELETE_ERROR but returns before
        // unregistering.
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        log.debug("Begin to delete application " + appName + " from group " + group.getName());
        GroupOprStatusModel ret = new GroupOprStatusModel(group.getName());
        // [Admin application]
        if (appName.equals(Constants.EOS_ADMIN_APPNAME)) {
            SystemServiceException sysexp =
                new IllegalOperationException("application management", "deleteAplication",
                    "It isn't permitted to delete Admin application:" + appName);
            ret.setException(sysexp);
            log.error(sysexp);
            return ret;
        }

        // The group is fetched fresh and held as a TargetEnv, the type the ApplicationManager
        // calls below take.
        TargetEnv target = DomainManager.getGroup(group.getName());
        if (null == target) {
            Exception e = new ResourceNotFoundException("group", group.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }
        ApplicationModel app = ApplicationManager.findApplication(target, appName);
        if (app == null) {
            ret.setException(new ResourceNotFoundException("application in " + target, appName));
            return ret;
        }
        try {
            // A delete the current state does not allow is reported as a warning, processed false,
            // and nothing is removed.
            ApplicationManager.validateAction(target, app, ApplicationModel.ACTION_DELETE);
        } catch (Exception e) {
            log.warn(e);
            ret.setWarning(e);
            ret.setProcessed(false);
            return ret;
        }
        
        try {
            ApplicationManager.deleteApplication(target, appName);
        } catch (ResourceDeleteException e) {
            log.warn(e);
            ret.setException(e);
            ApplicationManager.updateAppDeployStatus(target, appName, ApplicationModel.DEPLOY_STATUS_DELETE_ERROR);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            ApplicationManager.updateAppDeployStatus(target, appName, ApplicationModel.DEPLOY_STATUS_DELETE_ERROR);
            return ret;
        }

        try {
            MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
            ObjectName objName = JMXHelper.newAppObjName(target, appName);
            // When no object name is produced, unregistering is skipped and the method completes
            // normally.
            if(objName != null) {
                mbs.unregisterMBean(objName);
                log.debug("unRegister " + appName + "' MBean " + objName.getCanonicalName()
                        + " from mbean server.");
            }
        } catch (Exception e1) {
            // An unregister failure replaces any exception already in the result with an
            // MBeanUnregisterException.
            MBeanUnregisterException e = new MBeanUnregisterException("application", appName, e1);
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Finished deleting application " + appName + " from group "
            + group.getName());
        return ret;
    }

    /**
     * Undeploys one application from every member server. Unlike deploy, a null name is returned
     * as an exception in the status instead of thrown. The admin application, a missing group or
     * application, and a failed group-level validation end the call early. No zip is built, and
     * per-server results are folded with the undeploy rules.
     */
    public GroupOprStatusModel undeployApplication(String appName) {
        GroupOprStatusModel ret = new GroupOprStatusModel(this.group.getName());
        log.debug("Begin to undeploy application " + appName + " from " + this.group.getName());
        if (null == appName) {
            Exception e =
                new IllegalArgumentException(
                    "The parameter appName for GroupMBean's undeployApplication method is null.");
            ret.setException(e);
            log.error(e);
            return ret;
        }

        // [Admin application]
        if (appName.equals(Constants.EOS_ADMIN_APPNAME)) {
            SystemServiceException sysexp =
                new IllegalOperationException("application management", "undeployAplication",
                    "It isn't permitted to undeploy Admin application:" + appName);
            ret.setException(sysexp);
            log.error(sysexp);
            return ret;
        }

        GroupModel group = DomainManager.getGroup(this.group.getName());
        if (null == group) {
            Exception e = new ResourceNotFoundException("group", this.group.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }
        
        ApplicationModel app = ApplicationManager.findApplication(group, appName);
        if (app == null) {
            ret.setException(new ResourceNotFoundException("application in " + group, appName));
            return ret;
        }
        try {
            ApplicationManager.validateAction(group, app, ApplicationModel.ACTION_UNDEPLOY);
        } catch (Exception e) {
            log.warn(e);
            ret.setWarning(e);
            ret.setProcessed(false);
            return ret;
        }
        
        // Servers come from the group just fetched, so members added or removed since construction
        // are reflected.
        List<ServerModel> servers = group.getServers();
        for (ServerModel server : servers) {
            ServerOprStatusModel serverResult = new ServerOprStatusModel(server.getName());
            ApplicationModel appInServer = ApplicationManager.findApplication(server, appName);
            // Servers where the application was never deployed are skipped with a localized
            // message and processed false. They carry no application status, and the fold later
            // reads their stored status.
            if (appInServer.getDeployStatus() == ApplicationModel.DEPLOY_STATUS_NO_DEPLOY) {
                serverResult.setMessage(ResourceBundleHelper.getMessage("NOT_UNDEPLOY_FOR_APP_NO_DEPLOY", new String[]{appName}));
                serverResult.setProcessed(false);
                ret.addServerStatus(serverResult);
                continue;
            }
            AppOprStatusModel appResult = new AppOprStatusModel(appName);
            try {
                // A server whose state does not allow undeploy is skipped with a warning and stays
                // unprocessed for the fold.
                ApplicationManager.validateAction(server, appInServer, ApplicationModel.ACTION_UNDEPLOY);
            } catch (Exception e) {
                log.warn(e.getMessage());
                appResult.setWarning(e);
                appResult.setProcessed(false);
                serverResult.setAppStatus(appResult);
                ret.addServerStatus(serverResult);
                continue;
            }
            // The helper writes NO_DEPLOY or UNDEPLOY_ERROR for the server before returning.
            appResult = undeployApplicationFromServer(server, appName);
            serverResult.setAppStatus(appResult);
            ret.addServerStatus(serverResult);
        }
        
        // 2. Update App Status.
        try {
            // Folds the per-server outcomes into the group's status; no file needs cleaning
            // afterwards.
            updateGroupUndeployAppStatus(ret, group, appName);
        } catch (Exception e1) {
            Exception e =
                new ApplicationDeployException(group.toString(), appName,
                    "Failed to update application's status.", e1);
            ret.setException(e);
            log.error(e);
            return ret;
        }

        log.debug("Finished undeploying application " + appName + " from " + group.getName());
        return ret;
    }

    /**
     * Undeploys the application from one server through its deployer MBean.
     */
    private AppOprStatusModel undeployApplicationFromServer(ServerModel server, String appName) {
        // Undeploys through the server's deployer MBean. Unlike deploy and sync, no active-server
        // check is made here. A proxy failure returns an ApplicationUndeployException without
        // changing the stored status. A call that completes stores NO_DEPLOY or UNDEPLOY_ERROR
        // depending on isOK, and a call that throws stores UNDEPLOY_ERROR.
        log.debug("Begin to undeploy application " + appName + " from (remote) " + server.getName());
        AppOprStatusModel ret = null;
        // 1. Prepare remote deployer MBean proxy.
        String ip = server.getIp();
        int adminPort = server.getAdminPort();
        MBeanServerConnection mbs = null;
        ServerDeployerMBean serverDeployerMBean = null;
        try {
            // Connects using the server's IP and admin port; the same path is used for local and
            // remote servers, since no file is transferred.
            mbs = MBeanServerFactory.getMBeanServer(ip, adminPort);
            ObjectName objectName = JMXHelper.newServerDeployerObjName();
            serverDeployerMBean =
                MBeanServerAccessor.newProxyInstance(mbs, objectName, ServerDeployerMBean.class);
        } catch (Exception e) {
            SystemServiceException sysexp =
                new ApplicationUndeployException(server.toString(), appName,
                    "can not connect to remote mbean server at " + server.getIp() + ":"
                        + server.getAdminPort() + " or Failed to find required mbean.", e);
            log.error(sysexp);
            if (ret == null)
                ret = new AppOprStatusModel(appName);
            ret.setException(sysexp);
            return ret;
        }

        // 2. Undeploy app on the server.
        try {
            // The deployer's status becomes the result, and isOK picks the stored status:
            // NO_DEPLOY on success, UNDEPLOY_ERROR otherwise.
            ret = serverDeployerMBean.undeployApplication(appName);
            if (ret.isOK()) {
                ApplicationManager.updateAppDeployStatus(server, appName,
                    ApplicationModel.DEPLOY_STATUS_NO_DEPLOY);
                log.debug("Finished undeploying application " + appName
                    + " from (remote) " + server.getName());
            } else {
                log.error(ret.getException());
                ApplicationManager.updateAppDeployStatus(server, appName,
                    ApplicationModel.DEPLOY_STATUS_UNDEPLOY_ERROR);
            }
            return ret;
        } catch (Exception e) {
            log.error(e);
            // If the deployer returned null, ret.isOK() throws and ret is still null, so a new
            // status is built to hold the exception.
            if (ret == null)
                ret = new AppOprStatusModel(appName);
            ret.setException(e);
            ApplicationManager.updateAppDeployStatus(server, appName,
                ApplicationModel.DEPLOY_STATUS_UNDEPLOY_ERROR);
            return ret;
        }
    }

    /**
     * Derives the group's undeploy status. A processed server that is not OK sets the error flag
     * and ends the scan. A skipped server is judged by its stored status: UNDEPLOY_ERROR counts as
     * an error, and DEPLOYED means the application is still deployed there. For example, with A
     * processed OK and B skipped because it was never deployed, the group becomes NO_DEPLOY; if B
     * was skipped by validation while stored DEPLOYED, it becomes UNDEPLOYED_PARTLY.
     */
    private void updateGroupUndeployAppStatus(GroupOprStatusModel groupStatus, GroupModel group,
                    String appName) {
        boolean foundException = false; // 找到操作发生的异常或反操作失败，则为TRUE.
        boolean processed = false; // 操作被处理过，即不能因有operation warning而跳过
        boolean hasDeployed = false;
        List<ServerOprStatusModel> serverStatuses = groupStatus.getServersStatus();
        // A null status list leaves processed false, so the group's stored status is not written.
        if(serverStatuses != null)
            for (ServerOprStatusModel serverStatus : serverStatuses) {
                if (serverStatus.isProcessed()) {
                    processed = true;
                    if (!serverStatus.isOK()) {
                        foundException = true;
                        break;
                    }
                } else {
                    ApplicationModel appInServer =
                        ApplicationManager.findApplication(DomainManager.getServer(serverStatus
                            .getName()), appName);
                    if (appInServer.getDeployStatus() == ApplicationModel.DEPLOY_STATUS_UNDEPLOY_ERROR) {
                        foundException = true;
                    } else if (appInServer.getDeployStatus() == ApplicationModel.DEPLOY_STATUS_DEPLOYED) {
                        hasDeployed = true;
                    }
                }
                // Once all three flags are set, later servers cannot change the result, so the
                // scan stops.
                if (processed && foundException && hasDeployed)
                    break;
            }

        // The group's status is written only when at least one server was processed; an error
        // takes precedence over a partial undeploy.
        if (processed)
            if (foundException) {
                ApplicationManager.updateAppDeployStatus(group, appName,
                    ApplicationModel.DEPLOY_STATUS_UNDEPLOY_ERROR);
            } else if (!hasDeployed) {
                ApplicationManager.updateAppDeployStatus(group, appName,
                    ApplicationModel.DEPLOY_STATUS_NO_DEPLOY);
            } else {
                ApplicationManager.updateAppDeployStatus(group, appName,
                    ApplicationModel.DEPLOY_STATUS_UNDEPLOYED_PARTLY);
            }
    }

    /**
     * Operation used to create an application, then register its MBean to local
     * MBeanServer.
     */
    public GroupOprStatusModel createApplication(String appName, boolean hasDefaultDS, String[] options) {
        // Creates an application in the group, then registers its Application MBean in the local
        // MBean server. Every failure, including a null name, is returned in the status rather
        // than thrown. The boolean and the options are passed to ApplicationManager unchanged.
        log.debug("Begin to create Application " + appName + " for group " + group.getName());
        GroupOprStatusModel ret = new GroupOprStatusModel(group.getName());
        
        if(null == appName) {
            Exception e =
                new IllegalArgumentException("The parameter appName for GroupMBean's createApplication method is null.");
            log.error(e);
            ret.setException(e);
            return ret;
        }
        // [Admin application]
        if (appName.equals(Constants.EOS_ADMIN_APPNAME)) {
            SystemServiceException sysexp =
                new IllegalOperationException("application management", "createAplication",
                    "It isn't permitted to create Admin application:" + appName);
            ret.setException(sysexp);
            log.error(sysexp);
            return ret;
        }
        
        // The group is re-fetched by name; a group that no longer exists in the domain is reported
        // without creating anything.
        TargetEnv target = DomainManager.getGroup(this.group.getName());
        if (null == target) {
            Exception e = new ResourceNotFoundException("group", this.group.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }

        try {
            // If creation fails, the method returns before any MBean is registered.
            ApplicationManager.createApplication(target, appName, hasDefaultDS, options);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }

        try {
            MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
            ObjectName objName =
                JMXHelper.newAppObjName(target, appName);
            // The MBean takes the fetched group's name and isGroup flag. If registration fails,
            // the created application stays and an MBeanRegisterException is returned.
            mbs.registerMBean(new Application(target.getName(), target.isGroup(), appName), objName);
            log.debug("Register " + appName + "' MBean " + objName.getCanonicalName()
                + " to mbean server.");
        } catch (Exception e1) {
            Exception e = new MBeanRegisterException("application", appName, e1);
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Finished creating Application "
            + appName + " for group " + group.getName());

        return ret;
    }

    /**
     * Same flow as the boolean overload, but it also requires a datasource model. That check runs
     * after the admin check and before the group lookup.
     */
    public GroupOprStatusModel createApplication(String appName, AppDataSourceModel datasource, String[] options) {
        log.debug("Begin to create Application " + appName + " for group " + group.getName());
        GroupOprStatusModel ret = new GroupOprStatusModel(group.getName());
        
        if(null == appName) {
            Exception e =
                new IllegalArgumentException("The parameter appName for GroupMBean's createApplication method is null.");
            log.error(e);
            ret.setException(e);
            return ret;
        }
        // [Admin application]
        if (appName.equals(Constants.EOS_ADMIN_APPNAME)) {
            SystemServiceException sysexp =
                new IllegalOperationException("application management", "createAplication",
                    "It isn't permitted to create Admin application:" + appName);
            ret.setException(sysexp);
            log.error(sysexp);
            return ret;
        }
        
        // A null datasource is returned as an IllegalArgumentException in the status; nothing is
        // created.
        if(null == datasource) {
            Exception e =
                new IllegalArgumentException("The parameter datasource for GroupMBean's createApplication method is null.");
            log.error(e);
            ret.setException(e);
            return ret;
        }

        TargetEnv target = DomainManager.getGroup(this.group.getName());
        if (target == null) {
            Exception e = new ResourceNotFoundException("group", this.group.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }

        try {
            // Creation failure returns before registration, leaving the local MBean server
            // unchanged.
            ApplicationManager.createApplication(target, appName, datasource, options);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }

        try {
            MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
            ObjectName objName =
                JMXHelper.newAppObjName(target, appName);
            // A registration failure leaves the created application in place and reports
            // MBeanRegisterException.
            mbs.registerMBean(new Application(target.getName(), target.isGroup(), appName), objName);
            log.debug("Register " + appName + "' MBean " + objName.getCanonicalName()
                + " to mbean server.");
        } catch (Exception e1) {
            Exception e = new MBeanRegisterException("application", appName, e1);
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Finished creating Application "
            + appName + " for group " + group.getName());

        return ret;
    }

    /**
     * Delete a server from a group.
     */
    public GroupOprStatusModel deleteServer(String serverName) {
        // Removes a member server by name through DomainManager. A null name and any removal
        // failure are returned in the status rather than thrown.
        log.debug("Begin to delete server " + serverName + " in group " + group.getName());
        GroupOprStatusModel ret = new GroupOprStatusModel(group.getName());
        if (null == serverName) {
            Exception e =
                new IllegalArgumentException(
                    "The parameter serverName for GroupMBean's deleteServer method is null.");
            log.error(e);
            ret.setException(e);
            return ret;
        }
        
        try {
            // Works on the domain's record through the group name; the held snapshot's server list
            // is not changed here.
            DomainManager.deleteServerFromGroup(group.getName(), serverName);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }

        log.debug("Finished deleting server " + serverName + " in group " + group.getName());
        return ret;
    }

    /**
     * The group's existence is checked before toDir, so a missing group is reported even when
     * toDir is also null. Export failures are thrown as ResourceExportException wrapping the
     * cause.
     */
    public String exportEosHome(String toDir) {
        GroupModel group = DomainManager.getGroup(this.group.getName());
        if (group == null) {
            throw new ResourceNotFoundException("group", this.group.getName());
        }
        if (null == toDir) {
            throw new IllegalArgumentException("toDir parameter is null.");
        }

        // The export runs through a TargetEnvBuilder rooted at this server's home directory, and
        // the returned string is the builder's result.
        TargetEnvBuilder builder = TargetEnvBuilder.getInstance(ServerContext.getInstance().getServerHome());
        
        try {
            return builder.exportEosHome(group, toDir);
        } catch (Exception e) {
            log.error(e);
            throw new ResourceExportException("eosHome", this.group.getName(), null, e);
        }
    }

    /**
     * The group is checked before the arguments. Any failure inside ApplicationManager is logged
     * and rethrown as a ResourceExportException that names the application and the group.
     */
    public String exportEar(String appName, String toDir) {
        GroupModel group = DomainManager.getGroup(this.group.getName());
        if (group == null) {
            throw new ResourceNotFoundException("group", this.group.getName());
        }
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        if (null == toDir) {
            throw new IllegalArgumentException("toDir parameter is null.");
        }

        try {
            return ApplicationManager.exportEar(group, appName, toDir);
        } catch (Exception e) {
            log.error(e);
            throw new ResourceExportException("ear", appName + " of " + group, null, e);
        }
    }

    /**
     * Looks the server up in the whole domain by name; membership in this group is not checked
     * here.
     */
    public ApplicationModel findApplication(String serverName, String appName) {
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }
        if (null == serverName) {
            throw new IllegalArgumentException("serverName parameter is null.");
        }
       
        return ApplicationManager.findApplication(DomainManager.getServer(serverName), appName);
    }
    
    /**
     * Lists applications for any domain server by name, with false passed as the flag where the
     * group overload passes true.
     */
    public ApplicationModel[] listApplications(String serverName) {
        if (null == serverName) {
            throw new IllegalArgumentException("serverName parameter is null.");
        }

        return ApplicationManager.listApplications(DomainManager.getServer(serverName),
            false);
    }

    /**
     * Rejects both a null and an empty application list before looking up the group. Any builder
     * failure is rethrown as ResourceExportException.
     */
    public String exportAppsForDeploy(String toDir, String[] appNames) {
        if (null == toDir) {
            throw new IllegalArgumentException("toDir parameter is null.");
        }
        if (null == appNames || appNames.length == 0) {
            throw new IllegalArgumentException("appNames parameter is null or appNames's length is 0.");
        }

        GroupModel group = DomainManager.getGroup(this.group.getName());
        if (group == null) {
            throw new ResourceNotFoundException("group", this.group.getName());
        }
        
        TargetEnvBuilder builder = TargetEnvBuilder.getInstance(ServerContext.getInstance().getServerHome());
        try {
            return builder.exportAppsForDeploy(group, toDir, appNames);
        } catch (Exception e) {
            log.error(e);
            throw new ResourceExportException("deployapps", this.group.getName(), null, e);
        }
    }

    /**
     * Uses the three-argument listApplications with flags false and true, against the current
     * group record.
     */
    public ApplicationModel[] listUserApplications() {
        return ApplicationManager.listApplications(DomainManager.getGroup(group.getName()),
            false, true);
    }

    /**
     * Same flags as the group version, applied to a domain server looked up by name.
     */
    public ApplicationModel[] listUserApplications(String serverName) {
        if (null == serverName) {
            throw new IllegalArgumentException("serverName parameter is null.");
        }

        return ApplicationManager.listApplications(DomainManager.getServer(serverName),
            false, true);
    }

    /**
     * Differs from listUserApplications only in passing true as the first flag.
     */
    public ApplicationModel[] listSystemApplications() {
        return ApplicationManager.listApplications(DomainManager.getGroup(group.getName()),
            true, true);
    }

    /**
     * Server variant with both flags true; the server is resolved from the domain without checking
     * membership.
     */
    public ApplicationModel[] listSystemApplications(String serverName) {
        if (null == serverName) {
            throw new IllegalArgumentException("serverName parameter is null.");
        }

        return ApplicationManager.listApplications(DomainManager.getServer(serverName),
            true, true);
    }
    
    /**
     * Updates one application on one member server. Null arguments are thrown, while later
     * failures are returned in the status. The zip is packed first. Then the server must belong to
     * this group, hold the application as DEPLOYED and not started, and be active. Every exit
     * after packing deletes the zip.
     */
    public AppOprStatusModel updateApplication(String serverName, String appName) {
        if (null == appName) {
            throw new IllegalArgumentException("appName parameter is null.");
        }

        if (null == serverName) {
            throw new IllegalArgumentException("serverName parameter is null.");
        }

        // [Admin application]
        AppOprStatusModel ret = new AppOprStatusModel(appName);
        if (appName.equals(Constants.EOS_ADMIN_APPNAME)) {
            SystemServiceException sysexp =
                new IllegalOperationException("application management", "updateAplication",
                    "It isn't permitted to update Admin application:" + appName);
            ret.setException(sysexp);
            log.error(sysexp);
            return ret;
        }
        
        GroupModel group = DomainManager.getGroup(this.group.getName());
        if (null == group) {
            Exception e = new ResourceNotFoundException("group", this.group.getName());
            log.error(e);
            ret.setException(e);
            return ret;
        }
        
        ApplicationModel app = ApplicationManager.findApplication(group, appName);
        if (app == null) {
            ret.setException(new ResourceNotFoundException("application in " + group, appName));
            return ret;
        }

        // 1. Pack app to zip
        ApplicationBuilder builder = ApplicationBuilder.getInstance(ServerContext.getInstance().getServerHome());
        String appZipPath = "";
        try {
            // Packing happens before the server checks, which is why each later early return must
            // delete the zip itself.
            appZipPath = builder.exportAppWithCurrentVersion(group, app);
        } catch (Exception e1) {
            Exception e =
                new ApplicationDeployException(group.toString(), appName,
                    "failed to pack appDir to zip file.", e1);
            ret.setException(e);
            log.error(e);
            new File(appZipPath).delete(); // 如果发生异常删除zip文件
            return ret;
        }

        // 判断是否允许进行更新操作，即应用程序已部署且未启动
        ServerModel server = DomainManager.getServer(serverName);
        // a server that is not a member of this group has no record of the group's application
        ApplicationModel appInServer = (server == null || !group.getName().equals(server.getGroupName())) ? null
                : ApplicationManager.findApplication(server, appName);
        // A null here covers three cases: an unknown server, a server in another group, or a
        // member server with no record of the application. All three are reported as a missing
        // member server.
        if (appInServer == null) {
            ret.setException(new ResourceNotFoundException("member server of " + group, serverName));
            new File(appZipPath).delete();
            return ret;
        }
        // Only a deployed application can be updated. Any other stored status, including a partial
        // or error status, is refused.
        if (appInServer.getDeployStatus() != ApplicationModel.DEPLOY_STATUS_DEPLOYED) {
            SystemServiceException sysexp =
                new IllegalOperationException("application management", "updateAplication",
                    "application can not be updated becuase it has not been deployed.");
            ret.setException(sysexp);
            log.error(sysexp);
            new File(appZipPath).delete();
            return ret;
        }
        // A started application is refused; it has to be stopped before its files can be replaced.
        if (appInServer.isStarted()) {
            SystemServiceException sysexp =
                new IllegalOperationException("application management", "updateAplication",
                    "application can not be updated becuase it is started.");
            ret.setException(sysexp);
            log.error(sysexp);
            new File(appZipPath).delete();
            return ret;
        }
        
        // 如果在部署之前就不允许执行操作。
        if (!DomainManager.isActiveServer(server.getName())) {
            String message = "application " + appName + " in " + server.getName();
            Exception e =
                new IllegalOperationException("application management", "updateApplication",
                    message);
            // The status prepared above is reused to carry the exception for an inactive server.
            if (ret == null)
                ret = new AppOprStatusModel(appName);
            ret.setException(e);
            log.error(e);
            new File(appZipPath).delete();
            return ret;
        }

        // 2. Prepare remote deployer MBean proxy.
        String ip = server.getIp();
        int adminPort = server.getAdminPort();
        MBeanServerConnection mbs = null;
        ServerDeployerMBean serverDeployerMBean = null;
        try {
            // Connects to the target server's deployer MBean through its IP and admin port;
            // failure returns an ApplicationDeployException and deletes the zip.
            mbs = MBeanServerFactory.getMBeanServer(ip, adminPort);
            ObjectName objectName = JMXHelper.newServerDeployerObjName();
            serverDeployerMBean =
                MBeanServerAccessor.newProxyInstance(mbs, objectName, ServerDeployerMBean.class);
        } catch (Exception e) {
            SystemServiceException sysexp =
                new ApplicationDeployException(server.toString(), appName,
                    "can not connect to remote mbean server at " + server.getIp() + ":"
                        + server.getAdminPort() + " or Failed to find required mbean.", e);
            log.error(sysexp);
            ret.setException(sysexp);
            new File(appZipPath).delete();
            return ret;
        }

        try {
            // Unlike deploy, there is no local branch: the zip's bytes are always sent, even to a
            // server on this host.
            byte[] buf = FileHelper.readFileToBytes(appZipPath);
            // The deployer's status becomes the result; no stored deploy status is changed by this
            // method.
            ret = serverDeployerMBean.updateApplication(appName, buf);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        } finally {
            // The finally block removes the zip on both the success path and the failure path of
            // the transfer.
            new File(appZipPath).delete();
        }

        log.debug("Updated Application "
            + appName + "for group server:" + serverName);

        return ret;
    }
    
    public String getType() {
        // Read from the construction-time snapshot, not re-fetched from DomainManager.
        return group.getType();
    }

    public String getVersion() {
        return group.getVersion();
    }

    public boolean isCluster() {
        // Reports the snapshot's cluster flag, the same flag deploy refuses and sync handles.
        return group.isCluster();
    }

    /**
     * Computed from the snapshot's server list. A group with zero servers is inactive, and a group
     * is active as soon as one member reports active. For example, with three members of which
     * only the second is active, the loop returns true on the second.
     */
    public boolean isActive() {
        if(group.getServerNum() == 0)
            return false;
        for(ServerModel server : group.getServers()) {
            if(server.isActive())
                return true;
        }
        return false;
    }
}
