/*
 * Deploys, updates, starts, stops and removes applications on this server while keeping three
 * things in step. These are the unpacked files in each application's working directory, the
 * application server client chosen by this server's type, and the runtime record kept through
 * DeployInfoManager. Most operations on an existing application first load its runtime record,
 * failing with ResourceNotFoundException when it is absent. They then act on files and the
 * application server, and save or remove the record last. Log files are listed and read from the
 * logs folder of the working directory.
 */
package com.allavan.system.impl.deploy;

import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.Constants;
import com.allavan.system.ServerContext;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.application.mbean.ContributionModel;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.impl.deploy.client.DeployClient;
import com.allavan.system.impl.deploy.client.DeployClientFactory;
import com.allavan.system.impl.helper.ApplicationBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * The applications deployed in this server: their files in the working directory
 * (SystemHelper.getAppWorkingDir), their runtime record, and the application server of this
 * server's type that runs them.
 */
public class ApplicationDeployerHelper {

	/**
	 * Indexed by log type: index 0 stays null because type 0 selects every file, and types 1 to 4
	 * select names starting with their prefix.
	 */
	private static final String[] LOG_PREFIXES = { null, Constants.EOS_LOG_FILENAME_SYSTEM,
			Constants.EOS_LOG_FILENAME_ENGINE, Constants.EOS_LOG_FILENAME_TRACE, Constants.EOS_LOG_FILENAME_CONTRIBUTION };

	private ApplicationDeployerHelper() {
	}

	private static DeployClient client() {
		String type = ServerContext.getInstance().getAppServerType();
		DeployClient client = DeployClientFactory.getDeployClient(type);
		// No client from the factory for this server's application server type means the operation
		// fails with UnsupportedOperationException.
		if (client == null) {
			throw new UnsupportedOperationException("No application server of type " + type + " runs here");
		}
		return client;
	}

	private static File workingDir(String appName) {
		return new File(SystemHelper.getInstance().getAppWorkingDir(appName));
	}

	private static ApplicationModel runtimeApp(String appName) {
		ApplicationModel app = DeployInfoManager.findActualRuntimeServerApplication(appName);
		if (app == null) {
			throw new ResourceNotFoundException("application", appName);
		}
		return app;
	}

	public static boolean searchApp(String appName) {
		return DeployInfoManager.findActualRuntimeServerApplication(appName) != null;
	}

	/** unpacks an exported application into its working directory and deploys it, stopped */
	public static void deployApp(String appName, String zipPath) throws Exception {
		// Files are unpacked first, then the contributions listed in them are installed, then the
		// application server gets the directory. The record, marked deployed, is saved only after
		// all of these succeed.
		unpack(appName, zipPath);
		List<ContributionModel> cons = ContributionDeployerHelper.installRepository(appName);
		client().deploy(appName, workingDir(appName).getPath());
		ApplicationModel app = new ApplicationModel(appName);
		app.setSystem(ApplicationBuilder.isSystemApp(zipPath));
		app.setDeployStatus(ApplicationModel.DEPLOY_STATUS_DEPLOYED);
		app.setContributions(cons);
		DeployInfoManager.updateRuntimeServerApplication(app);
	}

	private static void unpack(String appName, String zipPath) throws Exception {
		File dir = workingDir(appName);
		// The old directory is removed first, so no file of an earlier version survives the
		// unpack.
		FileUtils.deleteDirectory(dir);
		ApplicationBuilder.unzip(zipPath, appName + "/", dir);
	}

	/** replaces the files of the deployed application with the zip's */
	public static void syncApp(String appName, String zipPath) throws Exception {
		// Loaded before anything is unpacked, so an unknown application fails with its files
		// untouched; the existing record keeps its other fields, including the started flag.
		ApplicationModel app = runtimeApp(appName);
		unpack(appName, zipPath);
		app.getContributions().clear();
		app.setContributions(ContributionDeployerHelper.installRepository(appName));
		client().deploy(appName, workingDir(appName).getPath());
		DeployInfoManager.updateRuntimeServerApplication(app);
	}

	/** replaces the files of the deployed, stopped application with the zip's */
	public static void updateApp(String appName, String zipPath) throws Exception {
		// A started application is refused before syncApp touches any file.
		if (runtimeApp(appName).isStarted()) {
			throw new IllegalStateException("Application " + appName + " must be stopped first");
		}
		syncApp(appName, zipPath);
	}

	public static void undeployApp(String appName) throws Exception {
		// Called only to fail with ResourceNotFoundException before anything is removed.
		runtimeApp(appName);
		// Order is application server, then files, then record; a failure midway leaves the record
		// in place.
		client().undeploy(appName);
		FileUtils.deleteDirectory(workingDir(appName));
		DeployInfoManager.removeRuntimeServerApplication(appName);
	}

	public static void startApp(String appName) throws Exception {
		ApplicationModel app = runtimeApp(appName);
		// The value the client's start returns is stored as the startup time; if start throws, the
		// record is left unchanged.
		app.setStartupTime(client().start(appName));
		app.setStarted(true);
		DeployInfoManager.updateRuntimeServerApplication(app);
	}

	public static void stopApp(String appName) throws Exception {
		ApplicationModel app = runtimeApp(appName);
		app.setStopTime(client().stop(appName));
		app.setStarted(false);
		DeployInfoManager.updateRuntimeServerApplication(app);
	}

	public static void reloadApp(String appName) throws Exception {
		// If stopping fails, the start is not attempted.
		stopApp(appName);
		startApp(appName);
	}

	/**
	 * After a contribution change: the application server gets the working directory again, and
	 * the web root of the application this runtime serves gets its web files.
	 */
	public static void synchronizeEarRepository(String appName) throws Exception {
		// Unlike client(), an absent client is tolerated here; redeploying also needs a known
		// application and an existing working directory.
		DeployClient client = DeployClientFactory.getDeployClient(ServerContext.getInstance().getAppServerType());
		if (client != null && searchApp(appName) && workingDir(appName).isDirectory()) {
			client.deploy(appName, workingDir(appName).getPath());
		}
		ApplicationContext ctx = ApplicationContext.getInstance();
		File web = new File(workingDir(appName), Constants.WEBCONTENT_CONTRIBUTION_WORKINGDIR);
		// Web files are copied only when this runtime serves appName and knows its WAR path;
		// copyDirectory overwrites matching files and leaves others in the web root.
		if (appName.equals(ctx.getAppName()) && ctx.getWarRealPath() != null && web.isDirectory()) {
			FileUtils.copyDirectory(web, new File(ctx.getWarRealPath()));
		}
	}

	private static File logDir(String appName) {
		return new File(workingDir(appName), "logs");
	}

	/** the names of the application's log files of that type (Constants.EOS_LOG_TYPE_*; 0 for all) */
	public static String[] listLogFiles(String appName, int type) throws Exception {
		List<String> names = new ArrayList<String>();
		// listFiles returns null when the logs directory is missing, which yields an empty array.
		File[] files = logDir(appName).listFiles();
		if (files != null) {
			for (File file : files) {
				// Example: type 2 keeps names starting with EOS_LOG_FILENAME_ENGINE, while 0,
				// negatives and 5 or more keep every file; subdirectories are skipped.
				if (file.isFile() && (type <= 0 || type >= LOG_PREFIXES.length
						|| file.getName().startsWith(LOG_PREFIXES[type]))) {
					names.add(file.getName());
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** the content of one log file of the application's log directory */
	public static byte[] exportLogFile(String appName, String logFileName) throws Exception {
		File file = new File(logDir(appName), logFileName);
		// The canonical parent must be the log directory itself, so "../x" or "sub/a.log" is
		// refused with IllegalArgumentException.
		if (!file.getCanonicalFile().getParentFile().equals(logDir(appName).getCanonicalFile())) {
			throw new IllegalArgumentException("Not a log file of " + appName + ": " + logFileName);
		}
		return FileUtils.readFileToByteArray(file);
	}
}
