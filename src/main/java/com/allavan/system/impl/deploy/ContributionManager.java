package com.allavan.system.impl.deploy;

import com.allavan.ext.system.config.Module;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ContributionDeployModel;
import com.allavan.system.application.mbean.ContributionModel;

import java.util.List;
import java.util.Locale;

/**
 * Compile surface only: the contribution repository of the admin server is written by the
 * contribution issue (14), which replaces this file.
 */
public class ContributionManager {

	private ContributionManager() {
	}

	private static UnsupportedOperationException missing() {
		return new UnsupportedOperationException("contributions are not managed yet (issue 14)");
	}

	public static List<ContributionDeployModel> deployContributions(TargetEnv target, String appName, String[] unused,
			String path, boolean isSystem, boolean isPatch, boolean overwriteConfig) throws Exception {
		throw missing();
	}

	public static List<ContributionDeployModel> deployContributions(TargetEnv target, String appName, String[] unused,
			String path, ContributionDeployModel[] selected, boolean isSystem, boolean isPatch) throws Exception {
		throw missing();
	}

	public static List<ContributionDeployModel> deployPlatformModules(TargetEnv target, String appName,
			String[] moduleNames) throws Exception {
		throw missing();
	}

	public static List<ContributionModel> undeployContributions(TargetEnv target, String appName, String[] names,
			boolean forced) throws Exception {
		throw missing();
	}

	public static List<ContributionModel> undeployPlatformModules(TargetEnv target, String appName,
			String[] moduleNames) throws Exception {
		throw missing();
	}

	public static void switchToVersion(TargetEnv target, String appName, String contributionName, String version,
			boolean keepCurrentConfig) throws Exception {
		throw missing();
	}

	public static ContributionModel findContribution(TargetEnv target, String appName, String contributionName) {
		throw missing();
	}

	public static ContributionModel[] listContributions(TargetEnv target, String appName, boolean isSystem) {
		throw missing();
	}

	public static ContributionModel[] listDependentContributions(TargetEnv target, String appName, String name) {
		throw missing();
	}

	public static ContributionModel[] listDependedContributions(TargetEnv target, String appName, String name) {
		throw missing();
	}

	public static String[] listContributionVersions(TargetEnv target, String appName, String name) {
		throw missing();
	}

	public static ContributionDeployModel[] listContributionsInFile(TargetEnv target, String appName, String zipPath,
			boolean isSystem) {
		throw missing();
	}

	public static ContributionModel[] listDeployedContributionsInFile(TargetEnv target, String appName,
			String zipPath, boolean isSystem) {
		throw missing();
	}

	public static Module[] listAvailablePlatformModules(TargetEnv target, String appName, Locale locale) {
		throw missing();
	}

	public static Module[] listDeployedPlatformModules(TargetEnv target, String appName, Locale locale) {
		throw missing();
	}
}
