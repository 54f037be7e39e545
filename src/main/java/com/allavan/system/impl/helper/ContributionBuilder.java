package com.allavan.system.impl.helper;

import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ContributionDeployModel;

import java.util.Collection;
import java.util.List;

/**
 * Compile surface only: written by the contribution issue (14), which replaces this file.
 */
public class ContributionBuilder {

	private ContributionBuilder() {
	}

	public static ContributionBuilder getInstance(String serverHome) {
		return new ContributionBuilder();
	}

	public String buildTmpContributionsZipFile(TargetEnv target, String appName, String[] ecdFilePaths,
			List<ContributionDeployModel> deployedCons) throws Exception {
		throw new UnsupportedOperationException("issue 14");
	}

	public String exportSwitchedContributionToZip(TargetEnv target, String appName,
			ContributionDeployModel contribution, String tmpDir) throws Exception {
		throw new UnsupportedOperationException("issue 14");
	}

	public Collection<String> findEcdPathsOfModules(String[] moduleNames, boolean isSystem) {
		throw new UnsupportedOperationException("issue 14");
	}
}
