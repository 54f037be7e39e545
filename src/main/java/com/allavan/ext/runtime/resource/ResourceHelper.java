package com.allavan.ext.runtime.resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.system.exception.EOSRuntimeException;

/**
 * Where the contributions of the application lie: one directory each, holding the descriptor
 * META-INF/contribution.xml, under the application's system or user working path.
 */
public class ResourceHelper {

	public static final String DESCRIPTOR = "META-INF" + File.separator + "contribution.xml";

	/**
	 * The contribution's own configuration file, if it has one.
	 */
	public static final String CONFIGURATION = "META-INF" + File.separator + "eosconfig.xml";

	/**
	 * The contribution's own trace log configuration, if it has one.
	 */
	public static final String LOG_CONFIGURATION = "META-INF" + File.separator + "log4j-trace.xml";

	/**
	 * @return the directory of the contribution: where it is loaded from, else its directory
	 *         under the user, then the system working path.
	 */
	public static String getFullPath(String contributionName) {
		ContributionMetaData loaded = ContributionMetaDataManager.getContributionMeta(contributionName);
		if (loaded != null) {
			return loaded.getContributionLocation();
		}
		for (File dir : getWorkingDirs()) {
			File contribution = new File(dir, contributionName);
			if (new File(contribution, DESCRIPTOR).isFile()) {
				return contribution.getAbsolutePath();
			}
		}
		throw new EOSRuntimeException("17002013", new Object[] { contributionName,
				ApplicationContext.getInstance().getAppName() });
	}

	/**
	 * @return the loaded contribution whose directory is the path.
	 */
	public static ContributionMetaData getLoadedContribution(String fullPath) {
		ContributionMetaData metaData = ContributionMetaDataManager.getContributionMetaByLocation(fullPath);
		if (metaData == null || !metaData.getContributionDirectory().equals(new File(fullPath).getAbsoluteFile())) {
			throw new EOSRuntimeException("17002014", new Object[] { fullPath });
		}
		return metaData;
	}

	/**
	 * @return the directories of every contribution in the working paths, system ones first.
	 */
	public static List<String> listContributionLocations() {
		List<String> result = new ArrayList<String>();
		File[] dirs = getWorkingDirs();
		for (int i = dirs.length - 1; i >= 0; i--) {
			File[] files = dirs[i].listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File file : files) {
					if (new File(file, DESCRIPTOR).isFile()) {
						result.add(file.getAbsolutePath());
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return the files under the directory whose names end with the suffix, in path order.
	 */
	public static List<File> listFiles(File dir, String suffix) {
		List<File> result = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					result.addAll(listFiles(file, suffix));
				} else if (file.getName().endsWith(suffix)) {
					result.add(file);
				}
			}
		}
		return result;
	}

	/**
	 * @return the name of a model file: its path in the contribution without the suffix, with
	 *         dots between the folders (com/example/addOrder.bizx gives com.example.addOrder).
	 */
	public static String getModelName(File contributionDir, File file) {
		String path = file.getAbsolutePath().substring(contributionDir.getAbsolutePath().length() + 1);
		return path.substring(0, path.lastIndexOf('.')).replace(File.separatorChar, '.');
	}

	private static File[] getWorkingDirs() {
		ApplicationContext app = ApplicationContext.getInstance();
		return new File[] { new File(app.getApplicationUserWorkingPath()), new File(app.getApplicationSystemWorkingPath()) };
	}
}
