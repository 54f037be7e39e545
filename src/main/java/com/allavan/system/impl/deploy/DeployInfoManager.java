package com.allavan.system.impl.deploy;

import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.exception.ResourcePersistException;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.server.mbean.ServerModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The deploy information: on the admin server one record set per target (server or group) under
 * &lt;server home&gt;/repository/&lt;server|group&gt;/&lt;name&gt;/deploy-info.ser; in every server
 * the records of the applications deployed in it, &lt;server home&gt;/repository/runtime-deploy-info.ser.
 */
public class DeployInfoManager {

	private static final String RUNTIME = "runtime";

	/** loaded record sets by file path */
	private static Map<String, TargetDeployInfo> infos = new HashMap<String, TargetDeployInfo>();

	private DeployInfoManager() {
	}

	static File repositoryDir() {
		return new File(ServerContext.getInstance().getServerHome(), "repository");
	}

	/** the directory of a target under the repository */
	static File targetDir(TargetEnv target) {
		return new File(repositoryDir(), (target.isGroup() ? "group" : "server") + File.separator + target.getName());
	}

	private static File file(TargetEnv target) {
		return target == null ? new File(repositoryDir(), RUNTIME + "-deploy-info.ser") : new File(targetDir(target),
				"deploy-info.ser");
	}

	private static synchronized TargetDeployInfo load(File file) {
		TargetDeployInfo info = infos.get(file.getPath());
		if (info == null) {
			info = new TargetDeployInfo();
			if (file.exists()) {
				try {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
					try {
						info = (TargetDeployInfo) in.readObject();
					} finally {
						in.close();
					}
				} catch (Exception e) {
					throw new ResourceNotFoundException("deploy info", file.getPath(), e.getMessage(), e);
				}
			}
			infos.put(file.getPath(), info);
		}
		return info;
	}

	private static synchronized void save(File file) {
		try {
			file.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(load(file));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new ResourcePersistException("deploy info", file.getPath(), e.getMessage(), e);
		}
	}

	/** the records of a target; never null */
	public static TargetDeployInfo getTargetDeployInfo(TargetEnv target) {
		return load(file(target));
	}

	public static ApplicationModel findApplication(TargetEnv target, String appName) {
		return target == null ? null : getTargetDeployInfo(target).getApplication(appName);
	}

	/** the record of the application in the target; throws when there is none */
	public static ApplicationModel getApplication(TargetEnv target, String appName) {
		ApplicationModel app = findApplication(target, appName);
		if (app == null) {
			throw new ResourceNotFoundException("application in " + target, appName);
		}
		return app;
	}

	static void putApplication(TargetEnv target, ApplicationModel app) {
		getTargetDeployInfo(target).putApplication(app);
		save(file(target));
	}

	static void removeApplication(TargetEnv target, String appName) {
		getTargetDeployInfo(target).removeApplication(appName);
		save(file(target));
	}

	/** writes a changed record of the target back */
	static void saveTarget(TargetEnv target) {
		save(file(target));
	}

	/** forgets the records of a target that leaves the domain */
	static synchronized void forget(TargetEnv target) {
		infos.remove(file(target).getPath());
	}

	public static void updateApplicationStartupStatus(TargetEnv target, String appName, boolean started, Date time) {
		ApplicationModel app = getApplication(target, appName);
		app.setStarted(started);
		if (started) {
			app.setStartupTime(time);
		} else {
			app.setStopTime(time);
		}
		save(file(target));
	}

	/** copies the started state of a server's applications, as it reports them, into its records */
	static void updateStartupStatus(ServerModel server, ApplicationModel[] runtimeApps) {
		boolean changed = false;
		for (ApplicationModel runtime : runtimeApps) {
			ApplicationModel app = findApplication(server, runtime.getName());
			if (app != null && app.isStarted() != runtime.isStarted()) {
				app.setStarted(runtime.isStarted());
				app.setStartupTime(runtime.getStartupTime());
				app.setStopTime(runtime.getStopTime());
				changed = true;
			}
		}
		if (changed) {
			save(file(server));
		}
	}

	/** a group's application is started while the application of one of its members is */
	static void updateStartupStatus(GroupModel group) {
		boolean changed = false;
		for (ApplicationModel app : getTargetDeployInfo(group).getApplications()) {
			boolean started = false;
			for (ServerModel member : group.getServers()) {
				ApplicationModel memberApp = findApplication(member, app.getName());
				started |= memberApp != null && memberApp.isStarted();
			}
			if (app.isStarted() != started) {
				app.setStarted(started);
				changed = true;
			}
		}
		if (changed) {
			save(file(group));
		}
	}

	public static void updateAppStartupStatus(String serverName, String appName, boolean started, Date time) {
		updateApplicationStartupStatus(DomainManager.getServer(serverName), appName, started, time);
	}

	public static void manualUpdateApplicationDeployStatus(TargetEnv target, String appName, int status) {
		ApplicationModel app = getApplication(target, appName);
		app.setDeployStatus(status);
		save(file(target));
	}

	/** the live record of an application deployed in this server, or null */
	public static ApplicationModel findActualRuntimeServerApplication(String appName) {
		return load(file(null)).getApplication(appName);
	}

	/** a copy of the record of an application deployed in this server, or null */
	public static ApplicationModel findRuntimeServerApplication(String appName) {
		ApplicationModel app = findActualRuntimeServerApplication(appName);
		return app == null ? null : (ApplicationModel) app.clone();
	}

	public static TargetDeployInfo getRuntimeDeployInfo() {
		return load(file(null));
	}

	public static synchronized void updateRuntimeServerApplication(ApplicationModel app) {
		load(file(null)).putApplication(app);
		save(file(null));
	}

	public static synchronized void removeRuntimeServerApplication(String appName) {
		load(file(null)).removeApplication(appName);
		save(file(null));
	}
}
