/*
 * Exposes management operations for one named application: starting, stopping and reloading it,
 * deploying, patching, switching and undeploying contributions, and reading or updating its
 * runtime state. The operations that return a status model pass the work to
 * ApplicationDeployerHelper or ContributionDeployerHelper and store any exception from that work
 * in the model. The byte-array overloads write the bytes to a temporary zip, call the path-based
 * overload with it, and then delete the file. Successful contribution deploys and switches are
 * followed by an EAR repository synchronization and pick up the messages from DeployMsgsManager.
 */
package com.allavan.system.application.mbean;

import com.allavan.system.ServerContext;
import com.allavan.system.exception.ContributionDeployException;
import com.allavan.system.exception.ContributionSwitchException;
import com.allavan.system.exception.ContributionUndeployException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.ext.system.deploy.contribution.DeployMsgsManager;
import com.allavan.ext.system.helper.FileHelper;
import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.system.impl.deploy.ApplicationDeployerHelper;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.impl.deploy.ContributionDeployerHelper;
import com.allavan.system.impl.deploy.DeployInfoManager;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 应用部署器，用于启动/重启/停止/重新加载应用，或部署/切换/删除指定contribution
 * 
 */
public class ApplicationDeployer implements ApplicationDeployerMBean {

    private static Logger                log                = LogFactory
                                              .getLogger(ApplicationDeployer.class);

    /**
     * Set once by the constructor and used as the key for every helper, manager and lookup call.
     */
    private String                       appName;

    public ApplicationDeployer(String appName) {
        this.appName = appName;
    }

    /**
     * Fills the model with what DeployMsgsManager.getAndDeleteMsgs returns. It is called only
     * after a successful deploy, so a failed operation returns a model without messages.
     */
    private void setDeployMsgs(AppOprStatusModel model) {
        model.setDeployMsgs(DeployMsgsManager.getAndDeleteMsgs());
    }
    
    /**
     * Same as the overload above, for a contribution switch result.
     */
    private void setDeployMsgs(ContributionOprStatusModel model) {
        model.setDeployMsgs(DeployMsgsManager.getAndDeleteMsgs());
    }
    
    /**
     * The helper's result is stored in needRestartApp before the EAR repository is synchronized.
     * If synchronization then throws, the returned model holds both that flag and the exception.
     */
    public AppOprStatusModel deployContributions(
            String contributionsZipFilePath,
            List<ContributionDeployModel> contributions) {
        AppOprStatusModel ret = new AppOprStatusModel(this.appName);
        String serverName = ServerContext.getInstance().getServerName();
        
        log.debug("Begin to deploy contributions to " + appName +
                " of managed server " + serverName);
        try {
            boolean needRestartApp = 
                ContributionDeployerHelper.deployContributions(appName, contributionsZipFilePath, contributions);
            ret.setNeedRestartApp(needRestartApp);
            ApplicationDeployerHelper.synchronizeEarRepository(appName);
        } catch (Exception e) {
            // A failure from either the deploy or the synchronization is wrapped in a
            // ContributionDeployException with this server's name, the application name and no
            // message.
            Exception e2 = new ContributionDeployException(ServerContext.getInstance()
                    .getServerName(), appName, null, e);
            ret.setException(e2);
            log.error("Failed to deploy contributions to " + appName +
                    " of managed server " + serverName, e2);
            return ret;
        }
        log.debug("Finished deploying contributions to " + appName +
                " of managed server " + serverName);
        setDeployMsgs(ret);
        
        return ret;
    }

    
    public AppOprStatusModel deployContributions(byte[] contributionsZipFileBtyes, 
            List<ContributionDeployModel> contributions) {
        // This model is returned only when writing the bytes fails. Otherwise it is replaced by
        // the result of the path-based overload.
        AppOprStatusModel ret = new AppOprStatusModel(appName);

        // The temporary name is unique for each call, for example con<random UUID>.zip under
        // the temp directory.
        String tmpZipFilePath = SystemHelper.getInstance().getTempDir() + "/con" +
                UUID.randomUUID() + ".zip";
        try {
            FileHelper.writeBytesToFile(contributionsZipFileBtyes, tmpZipFilePath);
        } catch (Exception e) {
            ret.setException(new ContributionDeployException(ServerContext.getInstance()
                        .getServerName(), appName, "Failed to write buffer to " +
                        tmpZipFilePath, e));
            return ret;
        }
        //gc
        contributionsZipFileBtyes = null;
        
        // Errors from the deploy step are caught inside the path-based overload and come back in
        // its model. The temporary file is therefore deleted whether that deploy succeeds or
        // fails.
        ret = deployContributions(tmpZipFilePath, contributions);
        
        //delete temp contribution file
        try {
            // The boolean result of delete is not checked. A file that can't be removed stays in
            // the temp directory and does not affect the returned status.
            new File(tmpZipFilePath).delete();
        } catch (Exception e) {
            log.warn(e);
        }
        return ret;
    }

    /**
     * Unlike the contribution operations, reload, start and stop store the helper's exception in
     * the model unwrapped. They also attach no deploy messages.
     */
    public AppOprStatusModel reload() {
        AppOprStatusModel ret = new AppOprStatusModel(appName);
        
        log.debug("Begin to reload application " + appName);
        try {
            ApplicationDeployerHelper.reloadApp(appName);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }
        log.debug("Reloaded application " + appName);
        return ret;
    }

    public AppOprStatusModel start() {
        AppOprStatusModel ret = new AppOprStatusModel(appName);

        log.debug("Begin to start application " + appName);
        try {
            ApplicationDeployerHelper.startApp(appName);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }
        log.debug("Started application " + appName);
        return ret;
    }

    public AppOprStatusModel stop() {
        AppOprStatusModel ret = new AppOprStatusModel(appName);

        log.debug("Begin to stop application " + appName);
        try {
            ApplicationDeployerHelper.stopApp(appName);
        } catch (Exception e) {
            log.error(e);
            ret.setException(e);
            return ret;
        }
        log.debug("Stoped application " + appName);
        return ret;
    }

    /**
     * Moves the contribution to getSwitchVersion() using the given zip and then synchronizes the
     * EAR repository, setting needRestartApp first as deployContributions does. Exceptions are
     * stored unwrapped. A null contribution throws NullPointerException at the first line, before
     * any model exists.
     */
    public ContributionOprStatusModel switchContributionVersion(
            ContributionDeployModel contribution,
            String contributionZip) {
        ContributionOprStatusModel ret = new ContributionOprStatusModel(contribution.getName());

        log.debug("Begin to switch contribution " + contribution.getName() + 
                "'s version from " + contribution.getCurrentVersion() + " to " +
                contribution.getSwitchVersion());
        try {
            boolean needRestartApp = ContributionDeployerHelper.switchToVersion(appName, contribution, contributionZip);
            ret.setNeedRestartApp(needRestartApp);
            ApplicationDeployerHelper.synchronizeEarRepository(appName);
        } catch (Exception e) {
            ret.setException(e);
            log.error(e);
            return ret;
        }
        log.debug("Successfully switched contribution " + contribution.getName() + 
                "'s version from " + contribution.getCurrentVersion() + " to " +
                contribution.getSwitchVersion());
        setDeployMsgs(ret);
        return ret;
    }
    
    public ContributionOprStatusModel switchContributionVersion(ContributionDeployModel contribution, 
                                      byte[] contributionZip) {
        ContributionOprStatusModel ret = new ContributionOprStatusModel(contribution.getName());

        String tmpZipFilePath = SystemHelper.getInstance().getTempDir() + "/con" +
                UUID.randomUUID() + ".zip";
        try {
            FileHelper.writeBytesToFile(contributionZip, tmpZipFilePath);
        } catch (Exception e) {
            // A write failure is reported as a ContributionSwitchException that names the
            // contribution and its target version. No switch is attempted.
            ret.setException(new ContributionSwitchException(ServerContext.getInstance()
                        .getServerName(), appName, contribution.getName(), 
                        contribution.getSwitchVersion(),
                        "Failed to write buffer to " +
                        tmpZipFilePath, e));
            return ret;
        }
        
        ret = switchContributionVersion(contribution, tmpZipFilePath);
        
        //delete temp contribution file
        try {
            new File(tmpZipFilePath).delete();
        } catch (Exception e) {
            log.warn(e);
        }
        return ret;
    }
    
    /**
     * deleteWebFiles is passed to the helper unchanged. No EAR synchronization or deploy messages
     * follow. Failures are wrapped in ContributionUndeployException.
     */
    public AppOprStatusModel undeployContributions(String[] contributionNames, boolean deleteWebFiles) {
        AppOprStatusModel ret = new AppOprStatusModel(appName);

        log.debug("Begin to undeploy contributions of " + appName);
        try {
            ContributionDeployerHelper.undeployContributions(appName, contributionNames, deleteWebFiles);
        } catch (Exception e) {
            Exception e2 = new ContributionUndeployException(ServerContext.getInstance()
                    .getServerName(), appName, null, e);
            log.error(e2);
            ret.setException(e2);
            return ret;
        }
        log.debug("Contributions of " + appName +
                " undeployed.");

        return ret;
    }

    /**
     * Calls the same ContributionDeployerHelper.deployContributions with the same arguments as
     * deployContributions. Only the log text differs, and failures are likewise wrapped in
     * ContributionDeployException.
     */
    public AppOprStatusModel deployContributionPatches(String contributionsZipFilePath,
            List<ContributionDeployModel> contributions) {
        AppOprStatusModel ret = new AppOprStatusModel(this.appName);
        String serverName = ServerContext.getInstance().getServerName();
        
        log.debug("Begin to deploy contribution patches to " + appName +
                " of managed server " + serverName);
        try {
            boolean needRestartApp = 
                ContributionDeployerHelper.deployContributions(appName, contributionsZipFilePath, contributions);
            ret.setNeedRestartApp(needRestartApp);
            ApplicationDeployerHelper.synchronizeEarRepository(appName);
        } catch (Exception e) {
            Exception e2 = new ContributionDeployException(ServerContext.getInstance()
                    .getServerName(), appName, null, e);
            ret.setException(e2);
            log.error("Failed to deploy contribution patches to " + appName +
                    " of managed server " + serverName, e2);
            return ret;
        }
        log.debug("Finished deploying contribution patches to " + appName +
                " of managed server " + serverName);
        setDeployMsgs(ret);
        return ret;
    }

    /**
     * Follows the same temporary-file flow as the byte-array deployContributions, but delegates to
     * the path-based deployContributionPatches.
     */
    public AppOprStatusModel deployContributionPatches(byte[] contributionsZipFileBtyes, 
            List<ContributionDeployModel> contributions) {
        AppOprStatusModel ret = new AppOprStatusModel(appName);

        String tmpZipFilePath = SystemHelper.getInstance().getTempDir() + "/con" +
                UUID.randomUUID() + ".zip";
        try {
            FileHelper.writeBytesToFile(contributionsZipFileBtyes, tmpZipFilePath);
        } catch (Exception e) {
            ret.setException(new ContributionDeployException(ServerContext.getInstance()
                        .getServerName(), appName, "Failed to write buffer to " +
                        tmpZipFilePath, e));
            return ret;
        }
        
        ret = deployContributionPatches(tmpZipFilePath, contributions);
        
        //delete temp contribution file
        try {
            new File(tmpZipFilePath).delete();
        } catch (Exception e) {
            log.warn(e);
        }
        return ret;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isStarted() {
        // An application with no runtime server record counts as not started.
        ApplicationModel app = DeployInfoManager.findRuntimeServerApplication(appName);
        if (app == null) {
            return false;
        }
        return app.isStarted();
    }

    public int getDeployStatus() {
        ApplicationModel app = DeployInfoManager.findRuntimeServerApplication(appName);
        if (app == null) {
            // -100 is returned when DeployInfoManager has no runtime record for the application.
            // Otherwise the model's own status is returned.
            return -100;
        }
        return app.getDeployStatus();
    }

    /**
     * Stores the date as epoch milliseconds on the application found by ApplicationManager and
     * writes that application to DeployInfoManager. An unknown application is ignored silently. A
     * null date throws only when the application exists.
     */
    public void updateApplicationConfigTime(Date date) {
        ApplicationModel app = ApplicationManager.findApplication(appName);
        if (app != null) {
            app.setConfigTime(date.getTime());
            DeployInfoManager.updateRuntimeServerApplication(app);
        }
    }

    public void updateContributionConfigTime(String contributionName, Date date) {
        ApplicationModel app = ApplicationManager.findApplication(appName);
        if (app != null) {
            ContributionModel con = app.getContribution(contributionName);
            // A missing application is ignored, but a missing contribution raises
            // ResourceNotFoundException, and then nothing is written to DeployInfoManager.
            if (con == null) {
                throw new ResourceNotFoundException("contribution", contributionName);
            }
            con.setConfigTime(date.getTime());

            DeployInfoManager.updateRuntimeServerApplication(app);
        }
    }


}
