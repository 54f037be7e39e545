package com.allavan.system.impl.deploy;

import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.Constants;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.exception.ResourceNotFoundException;

import java.io.File;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * The applications deployed in this server: their started state in the runtime record, and the
 * web root of the application that this runtime serves. (Minimal form written for the
 * contributions issue; the applications issue owns this class.)
 */
public class ApplicationDeployerHelper {

	private ApplicationDeployerHelper() {
	}

	private static void setStarted(String appName, boolean started) {
		ApplicationModel app = DeployInfoManager.findActualRuntimeServerApplication(appName);
		if (app == null) {
			throw new ResourceNotFoundException("application", appName);
		}
		app.setStarted(started);
		if (started) {
			app.setStartupTime(new Date());
		} else {
			app.setStopTime(new Date());
		}
		DeployInfoManager.updateRuntimeServerApplication(app);
	}

	public static void startApp(String appName) throws Exception {
		setStarted(appName, true);
	}

	public static void stopApp(String appName) throws Exception {
		setStarted(appName, false);
	}

	public static void reloadApp(String appName) throws Exception {
		stopApp(appName);
		startApp(appName);
	}

	/**
	 * Copies the web files of the working directory into the web root of the application when
	 * this runtime serves it.
	 */
	public static void synchronizeEarRepository(String appName) throws Exception {
		ApplicationContext ctx = ApplicationContext.getInstance();
		File web = new File(SystemHelper.getInstance().getAppWorkingDir(appName), Constants.WEBCONTENT_CONTRIBUTION_WORKINGDIR);
		if (appName.equals(ctx.getAppName()) && ctx.getWarRealPath() != null && web.isDirectory()) {
			FileUtils.copyDirectory(web, new File(ctx.getWarRealPath()));
		}
	}
}
