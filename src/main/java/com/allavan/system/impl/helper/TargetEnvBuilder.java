package com.allavan.system.impl.helper;

import com.allavan.ext.system.config.ServerConfig;
import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.impl.deploy.DeployInfoManager;
import com.allavan.system.server.mbean.ServerModel;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Exports what a target needs to run: the server home's configuration with the target's
 * applications, or the named applications alone, each as a zip.
 */
public class TargetEnvBuilder {

	private String serverHome;

	private TargetEnvBuilder(String serverHome) {
		this.serverHome = serverHome;
	}

	public static TargetEnvBuilder getInstance(String serverHome) {
		return new TargetEnvBuilder(serverHome);
	}

	/**
	 * &lt;toDir&gt;/&lt;target&gt;-home.zip: config/ and version/ of the server home, working/&lt;app&gt;/ of
	 * this runtime's application and of each application of the target; for a server other than
	 * the admin, config/ names it and the admin, without the console and the domain.xml
	 */
	public String exportEosHome(TargetEnv target, String toDir) throws Exception {
		String[] apps = appNames(target);
		File[] dirs = new File[apps.length + 3];
		String[] prefixes = new String[apps.length + 3];
		File home = new File(SystemHelper.getInstance().getTempDir(), "home" + System.currentTimeMillis());
		dirs[0] = new File(serverHome, "config");
		if (target instanceof ServerModel && !((ServerModel) target).isAdminServer()) {
			dirs[0] = managedConfig((ServerModel) target, home);
		}
		prefixes[0] = "config";
		dirs[1] = new File(serverHome, "version");
		prefixes[1] = "version";
		dirs[2] = new File(ApplicationContext.getInstance().getApplicationWorkPath());
		prefixes[2] = "working/" + ApplicationContext.getInstance().getAppName();
		for (int i = 0; i < apps.length; i++) {
			dirs[i + 3] = ApplicationManager.getAppDir(target, apps[i]);
			prefixes[i + 3] = "working/" + apps[i];
		}
		File zip = new File(toDir, target.getName() + "-home.zip");
		try {
			ApplicationBuilder.zip(dirs, prefixes, zip, null);
		} finally {
			FileUtils.deleteQuietly(home);
		}
		return zip.getPath();
	}

	/** a copy of config/ in home whose config.xml makes the server a managed one of this admin */
	private File managedConfig(ServerModel server, File home) throws Exception {
		File dir = new File(home, "config");
		FileUtils.copyDirectory(new File(serverHome, "config"), dir);
		new File(dir, "domain.xml").delete();
		ServerConfig config = ServerConfig.getInstance(home.getPath());
		config.setAttribute("managedServerName", server.getName());
		config.setAttribute("localIP", server.getIp());
		config.setAttribute("adminPort", "" + server.getAdminPort());
		config.setAttribute("httpAdaptorPort", "0");
		config.setAttribute("adminServerIP", ServerContext.getInstance().getAdminServerIP());
		config.setAttribute("adminServerPort", "" + ServerContext.getInstance().getAdminServerPort());
		config.save();
		return dir;
	}

	/** &lt;toDir&gt;/&lt;target&gt;-apps.zip with &lt;app&gt;/ per named application */
	public String exportAppsForDeploy(TargetEnv target, String toDir, String[] appNames) throws Exception {
		File[] dirs = new File[appNames.length];
		for (int i = 0; i < appNames.length; i++) {
			DeployInfoManager.getApplication(target, appNames[i]);
			dirs[i] = ApplicationManager.getAppDir(target, appNames[i]);
		}
		File zip = new File(toDir, target.getName() + "-apps.zip");
		ApplicationBuilder.zip(dirs, appNames, zip, null);
		return zip.getPath();
	}

	private static String[] appNames(TargetEnv target) {
		com.allavan.system.application.mbean.ApplicationModel[] apps = ApplicationManager.listApplications(target,
				true);
		String[] names = new String[apps.length];
		for (int i = 0; i < apps.length; i++) {
			names[i] = apps[i].getName();
		}
		return names;
	}
}
