package com.allavan.system.impl.helper;

import com.allavan.system.TargetEnv;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.impl.deploy.DeployInfoManager;

import java.io.File;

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

	/** &lt;toDir&gt;/&lt;target&gt;-home.zip: config/ of the server home and working/&lt;app&gt;/ per application */
	public String exportEosHome(TargetEnv target, String toDir) throws Exception {
		String[] apps = appNames(target);
		File[] dirs = new File[apps.length + 1];
		String[] prefixes = new String[apps.length + 1];
		dirs[0] = new File(serverHome, "config");
		prefixes[0] = "config";
		for (int i = 0; i < apps.length; i++) {
			dirs[i + 1] = ApplicationManager.getAppDir(target, apps[i]);
			prefixes[i + 1] = "working/" + apps[i];
		}
		File zip = new File(toDir, target.getName() + "-home.zip");
		ApplicationBuilder.zip(dirs, prefixes, zip, null);
		return zip.getPath();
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
