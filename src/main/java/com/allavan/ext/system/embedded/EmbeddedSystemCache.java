package com.allavan.ext.system.embedded;

import com.allavan.system.Constants;
import com.allavan.system.ProductInfo;

import java.io.File;

/**
 * The process-wide facts of the server decided at start: its home, its working directory and
 * whether it runs embedded. The home is the system property or environment variable named by
 * Constants.EMBEDDED_SERVER_HOME; without it the server runs embedded with the default home and
 * working directory under a base directory, on the default admin port and local IP.
 */
public class EmbeddedSystemCache {

	private static EmbeddedSystemCache instance = new EmbeddedSystemCache();

	private String serverHome;

	private String workDir;

	private boolean embedded;

	private int adminPort;

	private String localIp;

	private ProductInfo productInfo;

	private EmbeddedSystemCache() {
		load(null);
	}

	public static EmbeddedSystemCache getInstance() {
		return instance;
	}

	/**
	 * Reads the settings again.
	 * 
	 * @param baseDir directory of the embedded defaults; null stands for the current directory
	 */
	public synchronized void load(String baseDir) {
		if (baseDir == null) {
			baseDir = System.getProperty("user.dir");
		}
		String home = getSetting(Constants.EMBEDDED_SERVER_HOME);
		embedded = (home == null);
		if (embedded) {
			home = new File(baseDir, Constants.DEFAULT_EMBEDDED_SERVER_HOME).getPath();
			String work = getSetting(Constants.EMBEDDED_SERVER_WORKDIR);
			workDir = (work != null) ? work : new File(baseDir, Constants.DEFAULT_EMBEDDED_SERVER_WORKDIR).getPath();
			adminPort = Constants.DEFAULT_ADMIN_PORT;
			localIp = Constants.DEFAULT_LOCAL_IP;
		} else {
			workDir = new File(home, "working").getPath();
		}
		serverHome = new File(home).getAbsolutePath();
		workDir = new File(workDir).getAbsolutePath();
		productInfo = ProductInfo.parse(new File(serverHome, "version"));
	}

	private static String getSetting(String name) {
		String value = System.getProperty(name);
		if (value == null || value.length() == 0) {
			value = System.getenv(name);
		}
		return (value == null || value.length() == 0) ? null : value;
	}

	public String getServerHome() {
		return serverHome;
	}

	/**
	 * The directory that holds the applications' working directories.
	 */
	public String getWorkDir() {
		return workDir;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public int getAdminPort() {
		return adminPort;
	}

	public String getLocalIp() {
		return localIp;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}
}
