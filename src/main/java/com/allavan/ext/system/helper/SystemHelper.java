package com.allavan.ext.system.helper;

import com.allavan.ext.system.embedded.EmbeddedSystemCache;

import java.io.File;
import java.io.Serializable;

/**
 * Directories of the server and of its applications, under the server home and its working
 * directory.
 */
public class SystemHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private static SystemHelper instance = new SystemHelper();

	/** the server's temp and script directories, carried to a remote JMX client; null in the server */
	private String tempDir;

	private String dbScriptDir;

	private SystemHelper() {
	}

	public static SystemHelper getInstance() {
		return instance;
	}

	/** serialised as a copy that holds the server's directories */
	private Object writeReplace() {
		SystemHelper helper = new SystemHelper();
		helper.tempDir = getTempDir();
		helper.dbScriptDir = getDBScriptDir();
		return helper;
	}

	public String getAppWorkingDir(String appName) {
		return new File(EmbeddedSystemCache.getInstance().getWorkDir(), appName).getPath();
	}

	public String getAppConfigWorkingDir(String appName) {
		return new File(getAppWorkingDir(appName), "config").getPath();
	}

	/**
	 * A temporary directory under the server home; created when missing.
	 */
	public String getTempDir() {
		if (tempDir != null) {
			return tempDir;
		}
		File dir = new File(EmbeddedSystemCache.getInstance().getServerHome(), "temp");
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * Directory of the database initialization scripts (index.xml and the script packages).
	 */
	public String getDBScriptDir() {
		if (dbScriptDir != null) {
			return dbScriptDir;
		}
		return new File(EmbeddedSystemCache.getInstance().getServerHome(), "base" + File.separator + "dbscripts").getPath();
	}
}
