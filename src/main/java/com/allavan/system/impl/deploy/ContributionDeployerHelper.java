package com.allavan.system.impl.deploy;

import com.allavan.ext.system.deploy.contribution.DeployMsgsManager;
import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.system.Constants;
import com.allavan.system.ServerContext;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.application.mbean.ContributionDeployModel;
import com.allavan.system.application.mbean.ContributionModel;
import com.allavan.system.deploy.DeployFileCategorys;
import com.allavan.system.deploy.ExfResourceDeployContext;
import com.allavan.system.deploy.ExfResourceDeployResult;
import com.allavan.system.deploy.ExfResourceDeployerMananger;
import com.allavan.system.deploy.IExfResourceDeployer;
import com.allavan.system.exception.ContributionDeployException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.impl.helper.ApplicationBuilder;
import com.allavan.system.impl.helper.ContributionBuilder;
import com.allavan.system.utility.ResourceBundleUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Installs, switches and removes the contributions of an application deployed in this server:
 * each contribution is unpacked into &lt;app working dir&gt;/work/&lt;system|user&gt;/&lt;name&gt;/,
 * its web files and the package's web module go to the working web root
 * &lt;app working dir&gt;/_webcontent/, from where the application server's copy is synchronized.
 */
public class ContributionDeployerHelper {

	private ContributionDeployerHelper() {
	}

	public static File getContributionDir(String appName, String contributionName, boolean isSystem) {
		return new File(SystemHelper.getInstance().getAppWorkingDir(appName), "work" + File.separator
				+ (isSystem ? "system" : "user") + File.separator + contributionName);
	}

	public static File getWebDir(String appName) {
		return new File(SystemHelper.getInstance().getAppWorkingDir(appName), Constants.WEBCONTENT_CONTRIBUTION_WORKINGDIR);
	}

	private static ApplicationModel getApplication(String appName) {
		ApplicationModel app = DeployInfoManager.findActualRuntimeServerApplication(appName);
		if (app == null) {
			throw new ResourceNotFoundException("application in " + ServerContext.getInstance().getServerName(), appName);
		}
		return app;
	}

	/**
	 * Installs the contributions of the zip (all when the list is null), copies its web module
	 * and runs the application's Exf deployers on its exf folder, rolling them back when one
	 * fails. Returns whether the application must restart.
	 */
	public static boolean deployContributions(String appName, String zipPath, List<ContributionDeployModel> contributions)
			throws Exception {
		ApplicationModel app = getApplication(appName);
		// messages a failed operation of this thread left unreported are not this one's
		DeployMsgsManager.getAndDeleteMsgs();
		if (contributions == null) {
			contributions = ContributionBuilder.readPackage(zipPath, false, false);
		}
		File pkgDir = new File(SystemHelper.getInstance().getTempDir(), "pkg" + System.currentTimeMillis());
		try {
			ApplicationBuilder.unzip(zipPath, "", pkgDir);
			List<File> dirs = new ArrayList<File>();
			for (ContributionDeployModel con : contributions) {
				dirs.add(install(appName, con, new File(pkgDir, con.getName() + ".jar"), con.getCurrentVersion()));
			}
			copyWebFiles(null, new File(pkgDir, ContributionBuilder.WEB_MODULE_DIR), getWebDir(appName));
			File exfDir = new File(pkgDir, Constants.ECD_EXF_DIR);
			if (exfDir.isDirectory()) {
				runDeployers(appName, new ExfResourceDeployContext(exfDir, getWebDir(appName), dirs
						.toArray(new File[dirs.size()])));
			}
			for (ContributionDeployModel con : contributions) {
				app.addContribution((ContributionModel) con.clone());
			}
			DeployInfoManager.updateRuntimeServerApplication(app);
			return !contributions.isEmpty();
		} finally {
			FileUtils.deleteQuietly(pkgDir);
		}
	}

	private static void runDeployers(String appName, ExfResourceDeployContext context) throws Exception {
		List<IExfResourceDeployer> done = new ArrayList<IExfResourceDeployer>();
		try {
			for (IExfResourceDeployer deployer : ExfResourceDeployerMananger.listDeployers(appName)) {
				done.add(deployer);
				ExfResourceDeployResult result = deployer.deploy(context);
				if (result != null && !result.isSuccess()) {
					Throwable cause = result.getExceptions() == null ? null : result.getExceptions().get(0);
					throw new ContributionDeployException(ServerContext.getInstance().getServerName(), appName,
							"The Exf deployer of " + deployer.getOptionName() + " failed", cause);
				}
			}
		} catch (Exception e) {
			for (IExfResourceDeployer deployer : done) {
				deployer.rollback(context);
			}
			throw e;
		}
	}

	/**
	 * Replaces the contribution's directory with the jar's content; unless asked to overwrite it,
	 * the configuration under META-INF that the directory held is kept.
	 */
	private static File install(String appName, ContributionDeployModel con, File jar, String version)
			throws Exception {
		File dir = getContributionDir(appName, con.getName(), con.isSystem());
		File old = new File(dir.getPath() + ".old");
		FileUtils.deleteQuietly(old);
		if (dir.exists()) {
			FileUtils.moveDirectory(dir, old);
		}
		try {
			ApplicationBuilder.unzip(jar.getPath(), "", dir);
			File oldConfig = new File(old, Constants.EOSCONFIG_CONTRIBUTION_JAR);
			if (!con.isOverwriteConfig() && oldConfig.isDirectory()) {
				for (File file : FileUtils.listFiles(oldConfig, null, true)) {
					String rel = relative(old, file);
					if (!rel.equals(ContributionBuilder.DESCRIPTOR)) {
						FileUtils.copyFile(file, new File(dir, rel));
						DeployMsgsManager.addMsg(con.getName(), null, rel, "current configuration kept");
					}
				}
			}
		} finally {
			FileUtils.deleteQuietly(old);
		}
		copyWebFiles(con.getName(), new File(dir, ContributionBuilder.WEB_DIR), getWebDir(appName));
		DeployMsgsManager.addMsg(con.getName(), DeployFileCategorys.CONTRIBUTION, con.getName() + ".jar",
				"version " + version + " installed in " + dir);
		return dir;
	}

	private static String relative(File root, File file) {
		return root.toURI().relativize(file.toURI()).getPath();
	}

	private static void copyWebFiles(String contributionName, File from, File webDir) throws Exception {
		if (!from.isDirectory()) {
			return;
		}
		for (File file : FileUtils.listFiles(from, null, true)) {
			String rel = relative(from, file);
			FileUtils.copyFile(file, new File(webDir, rel));
			DeployMsgsManager.addMsg(contributionName == null ? ContributionBuilder.WEB_MODULE_DIR : contributionName,
					null, rel, "copied to the web root");
		}
	}

	/**
	 * Installs the zip's jar of the contribution's switch version. Returns whether the application
	 * must restart.
	 */
	public static boolean switchToVersion(String appName, ContributionDeployModel contribution, String zipPath)
			throws Exception {
		ApplicationModel app = getApplication(appName);
		ContributionModel con = app.getContribution(contribution.getName());
		if (con == null) {
			throw new ResourceNotFoundException("contribution of " + appName, contribution.getName());
		}
		DeployMsgsManager.getAndDeleteMsgs();
		File pkgDir = new File(SystemHelper.getInstance().getTempDir(), "pkg" + System.currentTimeMillis());
		try {
			ApplicationBuilder.unzip(zipPath, "", pkgDir);
			install(appName, contribution, new File(pkgDir, contribution.getName() + ".jar"), contribution
					.getSwitchVersion());
		} finally {
			FileUtils.deleteQuietly(pkgDir);
		}
		con.setCurrentVersion(contribution.getSwitchVersion());
		con.setDeployTime(System.currentTimeMillis());
		DeployInfoManager.updateRuntimeServerApplication(app);
		return true;
	}

	/**
	 * Installs the current contributions that the application's files carry (an exported
	 * application holds its repository and ContributionBuilder.CURRENT) and returns them.
	 */
	public static List<ContributionModel> installRepository(String appName) throws Exception {
		List<ContributionModel> ret = new ArrayList<ContributionModel>();
		File file = new File(SystemHelper.getInstance().getAppWorkingDir(appName), ContributionBuilder.CURRENT);
		if (!file.exists()) {
			return ret;
		}
		Properties current = ResourceBundleUtil.loadProperties(file);
		for (String name : current.stringPropertyNames()) {
			String[] value = current.getProperty(name).split("/", 3);
			File jar = new File(file.getParentFile(), value[0] + File.separator + name + "_" + value[1] + ".jar");
			ContributionDeployModel con = ContributionBuilder.readJar(jar);
			con.setSystem("system".equals(value[0]));
			con.setModuleName(value.length > 2 ? value[2] : null);
			con.setOverwriteConfig(true);
			install(appName, con, jar, con.getCurrentVersion());
			ret.add((ContributionModel) con.clone());
		}
		// nobody reports these messages: they are not left to the thread's next operation
		DeployMsgsManager.getAndDeleteMsgs();
		return ret;
	}

	/** removes the contributions' directories and, if asked, their files from the web root */
	public static void undeployContributions(String appName, String[] names, boolean deleteWebFiles) throws Exception {
		ApplicationModel app = getApplication(appName);
		for (String name : names) {
			ContributionModel con = app.getContribution(name);
			if (con == null) {
				continue;
			}
			File dir = getContributionDir(appName, name, con.isSystem());
			File web = new File(dir, ContributionBuilder.WEB_DIR);
			if (deleteWebFiles && web.isDirectory()) {
				for (File file : FileUtils.listFiles(web, null, true)) {
					new File(getWebDir(appName), relative(web, file)).delete();
				}
			}
			FileUtils.deleteDirectory(dir);
			app.removeContribution(name);
		}
		DeployInfoManager.updateRuntimeServerApplication(app);
	}
}
