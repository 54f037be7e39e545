package com.allavan.ext.system.helper;

import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.impl.deploy.DeployInfoManager;

import java.util.List;

/**
 * The applications deployed in this server, and those of a target of the domain.
 */
public class ApplicationHelper {

	private ApplicationHelper() {
	}

	/** the application deployed in this server, or null */
	public static ApplicationModel findApplication(String appName) {
		return ApplicationManager.findApplication(appName);
	}

	/** the applications deployed in this server */
	public static ApplicationModel[] listApplications() {
		List<ApplicationModel> apps = DeployInfoManager.getRuntimeDeployInfo().getApplications();
		return apps.toArray(new ApplicationModel[apps.size()]);
	}

	public static ApplicationModel[] listApplications(TargetEnv target) {
		return ApplicationManager.listApplications(target, true);
	}
}
