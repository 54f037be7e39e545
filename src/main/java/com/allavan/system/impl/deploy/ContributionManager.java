/*
 * Deploys, patches, undeploys and version-switches the contributions of an application on a
 * target, and answers queries about them and about platform modules. A deploy unpacks the package
 * into a temporary directory, runs the application's Exf checkers on it, reads and picks its
 * contributions, validates them, then stores each jar in the repository, merging it over the
 * current jar for a patch. The changed contributions are then written into the deploy information
 * of the target and of each group member holding the application, and the current versions are
 * rewritten as a properties file. Undeploy deletes the stored version jars and removes the records
 * from the same set of targets. Records come from DeployInfoManager, are changed in place and then
 * saved per target.
 */
package com.allavan.system.impl.deploy;

import com.allavan.ext.system.config.Module;
import com.allavan.ext.system.config.OptionsConfig;
import com.allavan.ext.system.deploy.contribution.DeployMsgsManager;
import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.application.mbean.ContributionDeployModel;
import com.allavan.system.application.mbean.ContributionModel;
import com.allavan.system.deploy.DeployFileCategorys;
import com.allavan.system.deploy.ExfResourceDeployCheckContext;
import com.allavan.system.deploy.ExfResourceDeployCheckResult;
import com.allavan.system.deploy.ExfResourceDeployCheckerManager;
import com.allavan.system.deploy.IExfResourceDeployChecker;
import com.allavan.system.exception.ContributionDeployException;
import com.allavan.system.exception.IllegalOperationException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.impl.helper.ApplicationBuilder;
import com.allavan.system.impl.helper.ContributionBuilder;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.utility.ResourceBundleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * The contributions of the applications on the admin server: a versioned repository per target
 * and application (see ContributionBuilder) and the contributions in the application's deploy
 * information, kept the same in the records of a group's member servers.
 */
public class ContributionManager {

	/**
	 * All members are static, and the private constructor keeps the class from being instantiated.
	 */
	private ContributionManager() {
	}

	/** deploys every contribution of the package, each with the same overwriteConfig */
	public static List<ContributionDeployModel> deployContributions(TargetEnv target, String appName, Locale locale,
			String path, boolean isSystem, boolean isPatch, boolean overwriteConfig) throws Exception {
		// A null selection makes deploy apply overwriteConfig to every contribution read from the
		// package; a null moduleName keeps the module names the package gives.
		return deploy(target, appName, locale, path, null, isSystem, isPatch, overwriteConfig, null);
	}

	/** deploys the selected contributions of the package; none selected deploys its web module only */
	public static List<ContributionDeployModel> deployContributions(TargetEnv target, String appName, Locale locale,
			String path, ContributionDeployModel[] selected, boolean isSystem, boolean isPatch) throws Exception {
		// The false overwriteConfig has no effect here, since deploy uses it only when selected is
		// null; each selected entry supplies its own flag.
		return deploy(target, appName, locale, path, selected, isSystem, isPatch, false, null);
	}

	/**
	 * Runs the application's Exf checkers on the unpacked package, validates the chosen
	 * contributions (dependencies, and for a patch that only the version changes), stores them
	 * in the repository and records them in the deploy information.
	 */
	private static List<ContributionDeployModel> deploy(TargetEnv target, String appName, Locale locale, String path,
			ContributionDeployModel[] selected, boolean isSystem, boolean isPatch, boolean overwriteConfig,
			String moduleName) throws Exception {
		// Throws ResourceNotFoundException when the target holds no record of the application,
		// before anything is unpacked.
		ApplicationModel app = DeployInfoManager.getApplication(target, appName);
		String targetName = target.toString();
		// messages an earlier operation of this thread left unreported are not this one's
		DeployMsgsManager.getAndDeleteMsgs();
		// The unpacked package lives only for this call: the finally block deletes the directory
		// whether the deploy succeeds or throws.
		File ecdDir = new File(SystemHelper.getInstance().getTempDir(), "ecd" + System.currentTimeMillis());
		try {
			ApplicationBuilder.unzip(path, "", ecdDir);
			// Each checker sees the unpacked directory; a null result counts as deployable, and
			// the first refusal aborts the deploy before any jar is stored.
			for (IExfResourceDeployChecker checker : ExfResourceDeployCheckerManager.listChecker(appName)) {
				ExfResourceDeployCheckResult result = checker.checkDeployable(new ExfResourceDeployCheckContext(app,
						ecdDir, locale == null ? Locale.getDefault() : locale));
				if (result != null && !result.isDeployable()) {
					throw new ContributionDeployException(targetName, appName, "Refused by the checker of "
							+ checker.getOptionName() + ": " + result.getMessages(), null);
				}
			}
			// The contributions are read from the package at path, not from the unpacked copy;
			// isPatch marks each of them as a patch.
			List<ContributionDeployModel> cons = ContributionBuilder.readPackage(path, isSystem, isPatch);
			if (selected != null) {
				List<ContributionDeployModel> chosen = new ArrayList<ContributionDeployModel>();
				// The chosen list follows the order of selected and takes each entry's
				// overwriteConfig; a selected name the package lacks fails the whole deploy.
				for (ContributionDeployModel sel : selected) {
					ContributionDeployModel con = find(cons, sel.getName());
					if (con == null) {
						throw new ResourceNotFoundException("contribution in " + path, sel.getName());
					}
					con.setOverwriteConfig(sel.isOverwriteConfig());
					chosen.add(con);
				}
				cons = chosen;
			} else {
				for (ContributionDeployModel con : cons) {
					con.setOverwriteConfig(overwriteConfig);
				}
			}
			validate(app, cons);
			// validate only marks contributions, so the first invalid one found here rejects the
			// whole deploy, with its reason, before the repository is touched.
			for (ContributionDeployModel con : cons) {
				if (!con.isValid()) {
					throw new ContributionDeployException(targetName, appName, con.getName(), con.getReason(), null);
				}
			}
			File repository = ContributionBuilder.getRepositoryDir(target, appName, isSystem);
			repository.mkdirs();
			for (ContributionDeployModel con : cons) {
				// Only deployPlatformModules passes a module name, which overrides the one read
				// from the package.
				if (moduleName != null) {
					con.setModuleName(moduleName);
				}
				con.setDeployTime(System.currentTimeMillis());
				File jar = new File(repository, con.getJarNameInRepository());
				// The source is looked up by the jar's name inside the package, while the stored
				// file takes its repository name.
				File source = new File(ecdDir, con.getJarName());
				if (isPatch) {
					// validate has already refused a patch whose contribution is not deployed with
					// the same system flag, so current is not null here.
					ContributionModel current = app.getContribution(con.getName());
					merge(new File(repository, current.getJarNameInRepository()), source, jar);
				} else {
					FileUtils.copyFile(source, jar);
				}
				DeployMsgsManager.addMsg(con.getName(), DeployFileCategorys.CONTRIBUTION, con.getJarName(),
						"stored as " + jar.getName() + " in the repository of " + targetName);
			}
			// Records are written only after every jar is stored; a failing copy leaves earlier
			// jars in the repository but the deploy information unchanged.
			record(target, appName, cons);
			return cons;
		} finally {
			FileUtils.deleteQuietly(ecdDir);
		}
	}

	/**
	 * Linear search by exact name, null when absent; the cast holds because both callers pass
	 * lists of ContributionDeployModel.
	 */
	private static ContributionDeployModel find(List<? extends ContributionModel> cons, String name) {
		for (ContributionModel con : cons) {
			if (con.getName().equals(name)) {
				return (ContributionDeployModel) con;
			}
		}
		return null;
	}

	/**
	 * Marks invalid, with the reason, each contribution whose required contributions are neither
	 * in the list nor in the application, and each patch that does not change only the version of
	 * a deployed contribution.
	 */
	private static void validate(ApplicationModel app, List<ContributionDeployModel> cons) {
		for (ContributionDeployModel con : cons) {
			if (con.getDependences() != null) {
				// Dependences are comma separated and blank items are skipped, so "a, ,b" checks a
				// and b. A requirement is met by another contribution of the same deploy or by one
				// the application already holds.
				for (String required : con.getDependences().split(",")) {
					required = required.trim();
					if (required.length() > 0 && find(cons, required) == null && app.getContribution(required) == null) {
						con.setValid(false);
						// Each missing requirement overwrites the reason, so only the last one
						// found is reported.
						con.setReason("It requires contribution " + required + ", which is missing");
					}
				}
			}
			if (con.isPatch()) {
				ContributionModel current = app.getContribution(con.getName());
				// A patch must target a contribution already deployed with the same system flag;
				// this reason replaces any dependency reason set above.
				if (current == null || current.isSystem() != con.isSystem()) {
					con.setValid(false);
					con.setReason("The patched contribution is not deployed");
				} else if (con.getCurrentVersion().equals(current.getCurrentVersion())
						|| !same(con.getDependences(), current.getDependences())
						|| !same(con.getModuleName(), current.getModuleName())
						|| !same(con.getWebCtxPath(), current.getWebCtxPath())) {
					con.setValid(false);
					con.setReason("A patch may change only the version of " + current);
				}
			}
		}
	}

	private static boolean same(String a, String b) {
		// Null-safe equality: two nulls count as the same.
		return a == null ? b == null : a.equals(b);
	}

	/** a jar with the entries of the base jar, those of the patch jar replacing them */
	private static void merge(File base, File patch, File to) throws Exception {
		// Holds the entry names already written; patch is read before base, so a name in both is
		// copied from the patch. E.g. patch {A, B} over base {B, C} gives A, B from the patch,
		// then C.
		Set<String> names = new HashSet<String>();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to));
		try {
			for (File file : new File[] { patch, base }) {
				ZipFile zip = new ZipFile(file);
				try {
					Enumeration<? extends ZipEntry> entries = zip.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						if (names.add(entry.getName())) {
							ContributionBuilder.copy(zip, entry, out);
						}
					}
				} finally {
					zip.close();
				}
			}
		} finally {
			out.close();
		}
	}

	/** the records to keep the same: the target's and, for a group, each member server's */
	private static List<TargetEnv> records(TargetEnv target, String appName) {
		List<TargetEnv> ret = new ArrayList<TargetEnv>();
		ret.add(target);
		// For a group, a member server is added only when it holds a record of the application;
		// the target itself always comes first.
		if (target.isGroup()) {
			for (ServerModel server : ((GroupModel) target).getServers()) {
				if (DeployInfoManager.findApplication(server, appName) != null) {
					ret.add(server);
				}
			}
		}
		return ret;
	}

	private static void record(TargetEnv target, String appName, List<? extends ContributionModel> cons)
			throws IOException {
		for (TargetEnv t : records(target, appName)) {
			// deploy and switchToVersion call getApplication on the target first, and members are
			// filtered in records, so app is not null here.
			ApplicationModel app = DeployInfoManager.findApplication(t, appName);
			for (ContributionModel con : cons) {
				// Each target receives its own clone, so later changes to one record are not made
				// through the models returned to the caller.
				app.addContribution((ContributionModel) con.clone());
			}
			DeployInfoManager.saveTarget(t);
		}
		// The properties file is built from the target's record only, not from those of its
		// members.
		saveCurrent(target, appName);
	}

	/** writes the current contributions beside the repository, where an exported application carries them */
	private static void saveCurrent(TargetEnv target, String appName) throws IOException {
		Properties current = new Properties();
		for (ContributionModel con : DeployInfoManager.getApplication(target, appName).getContributions()) {
			// The value joins kind, version and optional module, e.g. a system contribution at
			// version 2.1 of module m gives "system/2.1/m", a user one without module "user/2.1".
			current.setProperty(con.getName(), (con.isSystem() ? "system/" : "user/") + con.getCurrentVersion()
					+ (con.getModuleName() == null ? "" : "/" + con.getModuleName()));
		}
		File file = new File(ApplicationManager.getAppDir(target, appName), ContributionBuilder.CURRENT);
		file.getParentFile().mkdirs();
		ResourceBundleUtil.saveProperties(current, file);
	}

	/** deploys the packages of the named modules; their contributions are system ones of the module */
	public static List<ContributionDeployModel> deployPlatformModules(TargetEnv target, String appName,
			String[] moduleNames) throws Exception {
		List<ContributionDeployModel> ret = new ArrayList<ContributionDeployModel>();
		ContributionBuilder builder = ContributionBuilder.getInstance(ServerContext.getInstance().getServerHome());
		for (String moduleName : moduleNames) {
			// Each package path of the module is deployed on its own as system, not a patch,
			// overwriting config, so a failing path leaves the earlier ones deployed and recorded.
			List<String> paths = new ArrayList<String>(builder.findEcdPathsOfModules(new String[] { moduleName }, true));
			if (paths.isEmpty()) {
				throw new ResourceNotFoundException("platform module", moduleName);
			}
			for (String path : paths) {
				ret.addAll(deploy(target, appName, null, path, null, true, false, true, moduleName));
			}
		}
		return ret;
	}

	/**
	 * Removes the named contributions ("" is skipped) from the application and the repository.
	 * Unless forced, a contribution that a remaining one requires is refused.
	 */
	public static List<ContributionModel> undeployContributions(TargetEnv target, String appName, String[] names,
			boolean forced) throws Exception {
		ApplicationModel app = DeployInfoManager.getApplication(target, appName);
		List<ContributionModel> cons = new ArrayList<ContributionModel>();
		for (String name : names) {
			// Empty names and names the application does not hold are skipped silently rather than
			// refused.
			ContributionModel con = name.length() == 0 ? null : app.getContribution(name);
			if (con != null) {
				cons.add(con);
			}
		}
		if (!forced) {
			for (ContributionModel other : app.getContributions()) {
				for (ContributionModel con : cons) {
					// Only contributions outside the removal set are checked, so removing a
					// together with b that requires it is allowed. A refusal comes before any jar
					// or record is removed.
					if (!cons.contains(other) && other.isDependent(con.getName())) {
						throw new IllegalOperationException("contribution", con.getName(), "Contribution "
								+ other.getName() + " requires " + con.getName());
					}
				}
			}
		}
		for (ContributionModel con : cons) {
			// Every stored version of the contribution goes, not only the current one.
			for (File jar : versionJars(target, appName, con)) {
				jar.delete();
			}
		}
		// Records are removed from the target and each member holding the application, then each
		// record set is saved.
		for (TargetEnv t : records(target, appName)) {
			for (ContributionModel con : cons) {
				DeployInfoManager.findApplication(t, appName).removeContribution(con.getName());
			}
			DeployInfoManager.saveTarget(t);
		}
		saveCurrent(target, appName);
		return cons;
	}

	/** removes the contributions of the named modules, whatever requires them */
	public static List<ContributionModel> undeployPlatformModules(TargetEnv target, String appName,
			String[] moduleNames) throws Exception {
		List<String> names = new ArrayList<String>();
		for (ContributionModel con : DeployInfoManager.getApplication(target, appName).getContributions()) {
			for (String moduleName : moduleNames) {
				// Matches the module name exactly, so contributions without a module are never
				// picked; forced removal skips the dependency check against other modules.
				if (moduleName.equals(con.getModuleName())) {
					names.add(con.getName());
				}
			}
		}
		return undeployContributions(target, appName, names.toArray(new String[names.size()]), true);
	}

	/** makes a stored version the current one */
	public static void switchToVersion(TargetEnv target, String appName, String contributionName, String version,
			boolean keepCurrentConfig) throws Exception {
		ApplicationModel app = DeployInfoManager.getApplication(target, appName);
		ContributionModel con = app.getContribution(contributionName);
		if (con == null) {
			throw new ResourceNotFoundException("contribution of " + appName, contributionName);
		}
		// Stored versions are named name_version.jar in the repository of the contribution's kind.
		File jar = new File(ContributionBuilder.getRepositoryDir(target, appName, con.isSystem()), contributionName
				+ "_" + version + ".jar");
		if (!jar.exists()) {
			throw new ResourceNotFoundException("version of contribution " + contributionName, version);
		}
		// The jar gives the switched model's own data; system and patch flags and the module name
		// are kept from the current record, and nothing is copied in the repository.
		ContributionModel switched = ContributionBuilder.readJar(jar);
		switched.setSystem(con.isSystem());
		switched.setPatch(con.isPatch());
		switched.setModuleName(con.getModuleName());
		switched.setDeployTime(System.currentTimeMillis());
		List<ContributionModel> cons = new ArrayList<ContributionModel>();
		cons.add(switched);
		record(target, appName, cons);
	}

	public static ContributionModel findContribution(TargetEnv target, String appName, String contributionName) {
		ApplicationModel app = DeployInfoManager.findApplication(target, appName);
		return app == null ? null : app.getContribution(contributionName);
	}

	public static ContributionModel[] listContributions(TargetEnv target, String appName, boolean isSystem) {
		List<ContributionModel> ret = new ArrayList<ContributionModel>();
		for (ContributionModel con : DeployInfoManager.getApplication(target, appName).getContributions()) {
			if (con.isSystem() == isSystem) {
				ret.add(con);
			}
		}
		return ret.toArray(new ContributionModel[ret.size()]);
	}

	/** the contribution and all that require it, directly or not */
	public static ContributionModel[] listDependentContributions(TargetEnv target, String appName, String name) {
		return closure(DeployInfoManager.getApplication(target, appName), name, true);
	}

	/** the contribution and all it requires, directly or not */
	public static ContributionModel[] listDependedContributions(TargetEnv target, String appName, String name) {
		return closure(DeployInfoManager.getApplication(target, appName), name, false);
	}

	private static ContributionModel[] closure(ApplicationModel app, String name, boolean dependents) {
		ContributionModel start = app.getContribution(name);
		if (start == null) {
			throw new ResourceNotFoundException("contribution of " + app.getName(), name);
		}
		List<ContributionModel> ret = new ArrayList<ContributionModel>();
		ret.add(start);
		// A worklist: ret grows while it is walked, and the contains check stops duplicates, so
		// cycles end. E.g. for dependents of a, where b requires a and c requires b, the result is
		// a, b, c.
		for (int i = 0; i < ret.size(); i++) {
			for (ContributionModel con : app.getContributions()) {
				// For dependents a contribution is linked when it requires the current one;
				// otherwise when the current one requires it.
				boolean linked = dependents ? con.isDependent(ret.get(i).getName()) : ret.get(i).isDependent(
						con.getName());
				if (linked && !ret.contains(con)) {
					ret.add(con);
				}
			}
		}
		return ret.toArray(new ContributionModel[ret.size()]);
	}

	private static List<File> versionJars(TargetEnv target, String appName, ContributionModel con) {
		List<File> ret = new ArrayList<File>();
		File[] files = ContributionBuilder.getRepositoryDir(target, appName, con.isSystem()).listFiles();
		if (files != null) {
			for (File file : files) {
				String prefix = con.getName() + "_";
				// The rest after the prefix must hold no underscore, so for name core,
				// core_1.0.jar matches but core_ext_1.0.jar does not.
				if (file.getName().startsWith(prefix) && file.getName().endsWith(".jar")
						&& file.getName().indexOf('_', prefix.length()) < 0) {
					ret.add(file);
				}
			}
		}
		return ret;
	}

	/** the stored versions, as "&lt;system|user&gt;/&lt;name&gt;/&lt;version&gt;" */
	public static String[] listContributionVersions(TargetEnv target, String appName, String name) {
		ContributionModel con = findContribution(target, appName, name);
		if (con == null) {
			throw new ResourceNotFoundException("contribution of " + appName, name);
		}
		List<String> ret = new ArrayList<String>();
		for (File jar : versionJars(target, appName, con)) {
			// Strips the name, its underscore and ".jar", e.g. core_1.0.jar of a user contribution
			// core gives "user/core/1.0".
			ret.add((con.isSystem() ? "system/" : "user/") + name + "/"
					+ jar.getName().substring(name.length() + 1, jar.getName().length() - 4));
		}
		return ret.toArray(new String[ret.size()]);
	}

	/** the contributions of a package, marked invalid where they could not be deployed */
	public static ContributionDeployModel[] listContributionsInFile(TargetEnv target, String appName, String zipPath,
			boolean isSystem) {
		try {
			// A package ending in .epd is read as a patch.
			List<ContributionDeployModel> cons = ContributionBuilder.readPackage(zipPath, isSystem, zipPath
					.endsWith(".epd"));
			// Contributions failing validation are returned marked invalid with their reason
			// rather than thrown.
			validate(DeployInfoManager.getApplication(target, appName), cons);
			return cons.toArray(new ContributionDeployModel[cons.size()]);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ContributionDeployException(target.toString(), appName, "Failed to read " + zipPath, e);
		}
	}

	/** the contributions the application would hold after deploying the package */
	public static ContributionModel[] listDeployedContributionsInFile(TargetEnv target, String appName,
			String zipPath, boolean isSystem) {
		// The package's contributions, invalid ones included, are added to a clone of the record
		// rather than to the record itself, and nothing is saved.
		ApplicationModel app = (ApplicationModel) DeployInfoManager.getApplication(target, appName).clone();
		for (ContributionDeployModel con : listContributionsInFile(target, appName, zipPath, isSystem)) {
			app.addContribution((ContributionModel) con.clone());
		}
		List<ContributionModel> cons = app.getContributions();
		return cons.toArray(new ContributionModel[cons.size()]);
	}

	/** the catalogue's modules that the application does not hold */
	public static Module[] listAvailablePlatformModules(TargetEnv target, String appName, Locale locale) {
		ApplicationModel app = DeployInfoManager.getApplication(target, appName);
		List<Module> ret = new ArrayList<Module>();
		for (Module module : OptionsConfig.getInstance(locale).getModules()) {
			// A module counts as held when the application reports its unique name.
			if (!app.hasModule(module.getUniqueName())) {
				ret.add(module);
			}
		}
		return ret.toArray(new Module[ret.size()]);
	}

	public static Module[] listDeployedPlatformModules(TargetEnv target, String appName, Locale locale) {
		List<Module> ret = DeployInfoManager.getApplication(target, appName).getModules(locale);
		return ret.toArray(new Module[ret.size()]);
	}
}
