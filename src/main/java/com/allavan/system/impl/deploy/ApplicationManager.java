/*
 * Keeps the applications of each deploy target both as files under the target's repository
 * directory and as ApplicationModel records in the target's deploy information held by
 * DeployInfoManager. Creation and import check the name first (the character pattern, then a
 * case-insensitive duplicate scan), then write the files, and add records through addRecords only
 * once the files are in place. Deletion removes the records before the directory. The methods that
 * change state are synchronized on the class, so the duplicate check and the record writes of two
 * calls cannot interleave. validateAction, updateAppDeployStatus and the list methods read and
 * change the same records.
 */
package com.allavan.system.impl.deploy;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.Constants;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.AppDataSourceModel;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.exception.DuplicatedResourceException;
import com.allavan.system.exception.IllegalOperationException;
import com.allavan.system.exception.InvalidResourceNameException;
import com.allavan.system.exception.ResourceCreateException;
import com.allavan.system.exception.ResourceDeleteException;
import com.allavan.system.exception.ResourceExportException;
import com.allavan.system.exception.ResourceImportException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.impl.helper.ApplicationBuilder;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.utility.ResourceBundleUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * The applications of the domain's targets on the admin server: each in the target's repository
 * &lt;server home&gt;/repository/&lt;server|group&gt;/&lt;name&gt;/&lt;app&gt;/, with its record in the
 * target's deploy information. A group's application has a record in each member server too.
 */
public class ApplicationManager {

	/** the data source file of an application, under its config directory */
	public static final String DATASOURCE_FILE = "datasource.properties";

	/**
	 * Only static methods; never instantiated.
	 */
	private ApplicationManager() {
	}

	/** the directory of an application in its target's repository */
	public static File getAppDir(TargetEnv target, String appName) {
		// For app "crm" this is the target directory plus "crm". The name is not checked here, so
		// callers that create files run checkNew first.
		return new File(DeployInfoManager.targetDir(target), appName);
	}

	public static ApplicationModel findApplication(TargetEnv target, String appName) {
		return DeployInfoManager.findApplication(target, appName);
	}

	/** the application as deployed in this server, or null */
	public static ApplicationModel findApplication(String appName) {
		return DeployInfoManager.findRuntimeServerApplication(appName);
	}

	/**
	 * Refuses an action that the application's deploy status does not allow. Sync needs an
	 * application that was deployed.
	 */
	public static void validateAction(TargetEnv target, ApplicationModel app, int action) throws Exception {
		// A missing record is reported as not found before any status is looked at.
		if (app == null) {
			throw new ResourceNotFoundException("application in " + target, null);
		}
		// Undeploy, and every action whose constant lies from ACTION_START to ACTION_RESTART
		// inclusive, first poll a single server so that isStarted matches what it runs now. A
		// group is not polled because refreshStartupStatus takes one server.
		if ((action == ApplicationModel.ACTION_UNDEPLOY
				|| action >= ApplicationModel.ACTION_START && action <= ApplicationModel.ACTION_RESTART) && !target.isGroup()) {
			// the actions that depend on the started state go by the state the server reports now
			DomainManager.refreshStartupStatus((ServerModel) target);
		}
		boolean allowed;
		// Sync does not go through isAvalibleAction; it is allowed in exactly these four statuses,
		// and any other status, such as never deployed, is refused.
		if (action == ApplicationModel.ACTION_SYNC) {
			int status = app.getDeployStatus();
			allowed = status == ApplicationModel.DEPLOY_STATUS_DEPLOYED
					|| status == ApplicationModel.DEPLOY_STATUS_DEPLOYED_PARTLY
					|| status == ApplicationModel.DEPLOY_STATUS_NOT_SYNC
					|| status == ApplicationModel.DEPLOY_STATUS_SYNC_ERROR;
		} else {
			allowed = app.isAvalibleAction(action);
		}
		if (!allowed) {
			// The message carries the numeric action, the deploy status and ", started" when the
			// application runs.
			throw new IllegalOperationException("application", app.getName(), "Action " + action
					+ " is not allowed on application " + app.getName() + " of " + target + " in deploy status "
					+ app.getDeployStatus() + (app.isStarted() ? ", started" : ""));
		}
	}

	/**
	 * No record means nothing to change, so the call returns quietly without saving.
	 */
	public static void updateAppDeployStatus(TargetEnv target, String appName, int status) {
		ApplicationModel app = findApplication(target, appName);
		if (app == null) {
			return;
		}
		app.setDeployStatus(status);
		// An undeployed application cannot run, so its started flag is cleared as well; then the
		// whole target's deploy information is saved.
		if (status == ApplicationModel.DEPLOY_STATUS_NO_DEPLOY) {
			app.setStarted(false);
		}
		DeployInfoManager.saveTarget(target);
	}

	public static void createApplication(TargetEnv target, String appName, boolean hasDefaultDS, String[] options)
			throws Exception {
		// Without the default data source, datasource.properties is still written, with no
		// entries.
		Properties ds = new Properties();
		if (hasDefaultDS) {
			ds.setProperty("jndiName", Constants.DEFAULT_SYS_DATASOURCE_JNDI_NAME);
		}
		create(target, appName, ds, options);
	}

	public static void createApplication(TargetEnv target, String appName, AppDataSourceModel datasource,
			String[] options) throws Exception {
		// Only non-null fields are stored, through put, because Properties rejects null values.
		Properties ds = new Properties();
		put(ds, "name", datasource.getName());
		put(ds, "dbType", datasource.getDbType());
		put(ds, "jndiName", datasource.getJndiName());
		put(ds, "jdbcDriver", datasource.getJdbcDriver());
		put(ds, "url", datasource.getUrl());
		put(ds, "user", datasource.getUser());
		put(ds, "password", datasource.getPassword());
		create(target, appName, ds, options);
	}

	private static void put(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
	}

	/**
	 * A new application: its config directory holds the data source and the "key=value" options
	 * (options.properties).
	 */
	private static synchronized void create(TargetEnv target, String appName, Properties ds, String[] options)
			throws Exception {
		// The check runs before any file is written, so a duplicate name leaves the existing
		// application's directory untouched.
		checkNew(target, appName);
		File dir = getAppDir(target, appName);
		try {
			File config = new File(dir, "config");
			config.mkdirs();
			ResourceBundleUtil.saveProperties(ds, new File(config, DATASOURCE_FILE));
			Properties opts = new Properties();
			if (options != null) {
				for (String option : options) {
					// Each option is split at its first '=': "url = a=b" gives key "url" and value
					// "a=b". An option with no '=' or starting with '=' is dropped, and a later
					// key overwrites an earlier one.
					int i = option.indexOf('=');
					if (i > 0) {
						opts.setProperty(option.substring(0, i).trim(), option.substring(i + 1).trim());
					}
				}
			}
			ResourceBundleUtil.saveProperties(opts, new File(config, "options.properties"));
		} catch (IOException e) {
			// A failed write removes the partly written directory and adds no record, so files and
			// records stay in step.
			FileUtils.deleteQuietly(dir);
			throw new ResourceCreateException("application", appName, e.getMessage(), e);
		}
		// Records are added only after all files are written.
		addRecords(target, new ApplicationModel(appName));
	}

	private static void checkNew(TargetEnv target, String appName) {
		checkName("application", appName);
		for (ApplicationModel app : DeployInfoManager.getTargetDeployInfo(target).getApplications()) {
			// The match ignores case, so "CRM" is refused when "crm" exists.
			if (app.getName().equalsIgnoreCase(appName)) {
				throw new DuplicatedResourceException("application", appName);
			}
		}
	}

	/** a name that goes into MBean names: applications, servers and groups */
	static void checkName(String type, String name) {
		// \w is letters, digits and '_', and '+' needs at least one character: "my-app.v2" passes,
		// while "my app" and "a/b" are refused.
		if (!name.matches("[\\w.-]+")) {
			throw new InvalidResourceNameException(type, name, "letters, digits, '_', '.' and '-' only", null);
		}
	}

	/** the record of the target, and for a group one record per member */
	private static void addRecords(TargetEnv target, ApplicationModel app) {
		DeployInfoManager.putApplication(target, app);
		if (target.isGroup()) {
			for (ServerModel member : ((GroupModel) target).getServers()) {
				// Each member gets its own clone, so status changes on one member's record do not
				// touch the group's record or another member's.
				DeployInfoManager.putApplication(member, (ApplicationModel) app.clone());
			}
		}
	}

	/** gives a new member of a group a record of each of the group's applications */
	static void addMemberRecords(GroupModel group, ServerModel member) {
		// Called when a server joins a group (DomainManager.addServerForGroup). The copies start
		// undeployed and stopped because nothing has been deployed to the new member yet.
		for (ApplicationModel app : DeployInfoManager.getTargetDeployInfo(group).getApplications()) {
			ApplicationModel copy = (ApplicationModel) app.clone();
			copy.setDeployStatus(ApplicationModel.DEPLOY_STATUS_NO_DEPLOY);
			copy.setStarted(false);
			DeployInfoManager.putApplication(member, copy);
		}
	}

	public static synchronized void deleteApplication(TargetEnv target, String appName) throws Exception {
		// Called only for its lookup, before any record or file is touched.
		DeployInfoManager.getApplication(target, appName);
		// Records go first, so a failure deleting the directory, reported as
		// ResourceDeleteException, leaves the records already gone.
		DeployInfoManager.removeApplication(target, appName);
		if (target.isGroup()) {
			for (ServerModel member : ((GroupModel) target).getServers()) {
				DeployInfoManager.removeApplication(member, appName);
			}
		}
		try {
			FileUtils.deleteDirectory(getAppDir(target, appName));
		} catch (IOException e) {
			throw new ResourceDeleteException("application", appName, e.getMessage(), e);
		}
	}

	/** the exported application zip in toDir */
	public static String exportApplication(TargetEnv target, String appName, String toDir) {
		ApplicationModel app = DeployInfoManager.getApplication(target, appName);
		try {
			// The zip is named <app>.zip in toDir; the returned path is whatever exportApp
			// returns.
			return ApplicationBuilder.exportApp(target, app, new File(toDir, appName + ".zip"));
		} catch (IOException e) {
			throw new ResourceExportException("application", appName, e.getMessage(), e);
		}
	}

	/** the application's files as an EAR in toDir: the web module &lt;app&gt;.war inside */
	public static String exportEar(TargetEnv target, String appName, String toDir) throws Exception {
		DeployInfoManager.getApplication(target, appName);
		File ear = new File(toDir, appName + ".ear");
		// The application's directory is packed under the entry name <app>.war.
		ApplicationBuilder.zip(new File[] { getAppDir(target, appName) }, new String[] { appName + ".war" }, ear, null);
		return ear.getPath();
	}

	public static synchronized void importApplication(TargetEnv target, String zipPath) throws Exception {
		// Yields the application name found in the zip, or null when the zip is not an exported
		// application.
		String appName = ApplicationBuilder.checkAppZip(zipPath);
		if (appName == null) {
			throw new ResourceImportException("application", zipPath, "not an exported application", null);
		}
		checkNew(target, appName);
		File dir = getAppDir(target, appName);
		try {
			// Only the entries under "<app>/" are extracted, into the new application directory.
			ApplicationBuilder.unzip(zipPath, appName + "/", dir);
		} catch (IOException e) {
			FileUtils.deleteQuietly(dir);
			throw new ResourceImportException("application", appName, e.getMessage(), e);
		}
		ApplicationModel app = new ApplicationModel(appName);
		// The system flag comes from the zip, so the filtered listApplications keeps an imported
		// system application apart from user applications.
		app.setSystem(ApplicationBuilder.isSystemApp(zipPath));
		addRecords(target, app);
	}

	public static ApplicationModel[] listApplications(TargetEnv target, boolean all) {
		// A null target yields an empty array instead of a failure; otherwise every record of the
		// target is returned.
		if (target == null) {
			return new ApplicationModel[0];
		}
		List<ApplicationModel> apps = DeployInfoManager.getTargetDeployInfo(target).getApplications();
		return apps.toArray(new ApplicationModel[apps.size()]);
	}

	public static ApplicationModel[] listApplications(TargetEnv target, boolean system, boolean all) {
		List<ApplicationModel> apps = new ArrayList<ApplicationModel>();
		for (ApplicationModel app : listApplications(target, all)) {
			// The flag must match exactly: true lists only system applications, false only user
			// applications.
			if (app.isSystem() == system) {
				apps.add(app);
			}
		}
		return apps.toArray(new ApplicationModel[apps.size()]);
	}

	/** the user applications deployed in this server, and the one started with it */
	public static ApplicationModel[] listUserApplications(boolean all) {
		List<ApplicationModel> apps = new ArrayList<ApplicationModel>();
		TargetDeployInfo info = DeployInfoManager.getRuntimeDeployInfo();
		for (ApplicationModel app : info.getApplications()) {
			if (!app.isSystem()) {
				apps.add(app);
			}
		}
		// The application this JVM runs through ApplicationContext may have no deploy record; it
		// is then added as deployed and started, so the admin's heart-beat (poll) reports it as
		// running.
		String running = ApplicationContext.getInstance().getAppName();
		if (running != null && info.getApplication(running) == null) {
			ApplicationModel app = new ApplicationModel(running);
			app.setDeployStatus(ApplicationModel.DEPLOY_STATUS_DEPLOYED);
			app.setStarted(true);
			apps.add(app);
		}
		return apps.toArray(new ApplicationModel[apps.size()]);
	}
}
