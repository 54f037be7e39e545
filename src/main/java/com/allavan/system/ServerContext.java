/*
 * Builds and caches one snapshot of the server environment. It holds the server home, product
 * info, app server identity and ports, the local IP and host name, JVM and OS system properties,
 * and build metadata. getInstance reuses the cached snapshot while the server home reported by
 * EmbeddedSystemCache stays the same, and builds a new one otherwise. Server identity comes from
 * EmbeddedSystemCache and AppServerInfo when embedded, and from ServerConfig when not. Build data
 * comes from ProductInfo first, then from BuildLog.properties. Most fields are set only during
 * construction; clusteredMode and managementMode are the only ones with setters.
 */
package com.allavan.system;

import com.allavan.system.exception.CommonException;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.NetUtil;
import com.allavan.ext.system.config.ServerConfig;
import com.allavan.ext.system.embedded.AppServerInfo;
import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.ext.system.helper.SimpleCryptoHelper;
import com.allavan.ext.system.version.VersionUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 服务器上下文。包含了服务器相关的环境等信息。ServerContext是一个单件，需要采用getInstance
 * 方法来进行访问。该类仅用于读取相关的信息，请不要在代码中做相应的修改。
 */
public final class ServerContext implements Serializable, Cloneable {

	/**
	 * Used only to warn when a configured IP is replaced by the loopback address.
	 */
	private static Logger log = LogFactory.getLogger(ServerContext.class);

	private static final long serialVersionUID = 8484907454649892866L;

	/**
	 * Cached snapshot; getInstance replaces it when the server home changes, and clear sets it
	 * back to null.
	 */
	private static ServerContext instance = null;

	private String osName;

	private String osVersion;

	private String osArch;

	private String jdkVersion;

	private int cpuNum;

	private String jvmName;

	private String jvmVersion;

	private String jvmVendor;

	private String appServerType; // 服务器类型

	private String appServerVersion; // 服务器版本

	private String serverName;

	private String adminServerIP;

	/**
	 * Managed mode takes the admin server's port from config, admin mode takes this server's own
	 * admin port, and embedded mode never sets it, so it stays 0.
	 */
	private int adminServerPort;

	private String serverHome;

	private int startupMode;

	private String localIP;

	private String localHostName;

	private int jndiPort;

	private int adminPort;

	private String language;

	private String encoding;

	private String username;

	/**
	 * Raw value as read from config; it is null in embedded mode because that path never sets it.
	 */
	private String password;

	private String eosVersion;

	private String buildNo;

	private String buildFullNo;

	private Date buildDate;

	// 由系统属性EOS_DEBUG标识调试状态.
	private boolean debug = false;

	private String appServerName;

	private boolean managementMode = false;

	private boolean clusteredMode = false;

	private ProductInfo productInfo;

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	/**
	 * Returns an empty string rather than null, both when no password is set and when decryption
	 * yields null.
	 */
	public String getDecryptedPassword() {
		if (password == null) {
			return "";
		} else {
			String retPass = SimpleCryptoHelper.decrypt(this.password);
			if (retPass == null) {
				return "";
			}
			return retPass;
		}
	}

	public int getAdminPort() {
		return this.adminPort;
	}

	public int getJndiPort() {
		return this.jndiPort;
	}

	/**
	 * Chooses between the embedded branch and the config-file branch in initAppServerInfo.
	 */
	private boolean embeddedFlag = false;

	public boolean isEmbedded() {
		return embeddedFlag;
	}

	/**
	 * Default only; getInstance always overwrites it from ProductInfo or VersionUtil.
	 */
	private String productFamily = "Primeton EOS";

	public String getProductFamily() {
		return productFamily;
	}

	private ServerContext() {
	}

	/**
	 * Makes the next getInstance call rebuild the snapshot even if the server home is unchanged.
	 */
	public static void clear() {
		instance = null;
	}

	/**
	 * A non-empty managed server name means managed mode, which requires an admin server IP and a
	 * non-zero port; otherwise the server is "localserver" in admin mode. After that, the
	 * configured local IP is checked against this host's addresses.
	 */
	private static void initAppServerInfoByConfigFile(ServerContext context) {
		ServerConfig config = null;
		try {
			config = ServerConfig.getInstance();
		} catch (RuntimeException e) {
			throw e;
		}
		// Checked first because the IP comparison below calls equals on this value.
		if (config.getLocalIP() == null) {
			throw new CommonException("localIP not set in config.xml");
		}
		String serverName = config.getManagedServerName();
		if ((serverName != null) && (serverName.length() > 0)) {
			context.serverName = serverName;
			context.startupMode = Constants.EOSSERVER_STARTUP_MODE_AS_MANAGED;
			String adminServerIP = config.getAdminServerIP();
			int adminServerPort = config.getAdminServerPort();
			if ((adminServerIP == null) || (adminServerIP.length() == 0)
					|| (adminServerPort == 0)) {
				throw new CommonException(
						"Admin server's IP or admin port not set");
			}
			context.adminServerIP = adminServerIP;
			context.adminServerPort = adminServerPort;
		} else {
			context.serverName = "localserver";
			context.startupMode = Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN;
			context.adminServerPort = config.getAdminPort();
		}

		context.appServerType = config.getAppServerType();
		if (context.appServerType == null) {
			context.appServerType = "other";
		}
		context.appServerVersion = config.getAppServerVersion();
		// appServerName is read only for these two types and stays null for every other type.
		if ("weblogic".equals(context.appServerType)
				|| "websphere".equals(context.appServerType)) {
			context.appServerName = config.getAttribute("appServerName");
		}
		context.jndiPort = config.getJndiPort();
		context.adminPort = config.getAdminPort();
		context.username = config.getUsername();
		context.password = config.getPassword();
		String ipConfig = config.getLocalIP();
		// Loopback is accepted without checking the host's interfaces.
		if (ipConfig.equals("127.0.0.1")) {
			context.localIP = "127.0.0.1";
		} else {

			String[] localIPs = NetUtil.getAllLocalHostIPAddress();
			if (localIPs.length == 1) {
				if (ipConfig.equals(localIPs[0])) {
					context.localIP = ipConfig;
				} else {
					if (context.startupMode == Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN) {
						log.warn("EOS Server's ip " + ipConfig
								+ " in config.xml is invalid, "
								+ "using 127.0.0.1 instead.");
						context.localIP = "127.0.0.1";
					} else {
						throw new RuntimeException("EOS Server's ip " + ipConfig
								+ " in config.xml is invalid!");
					}
				}
			} else if (localIPs.length > 1) {
				boolean found = false;
				for (String ip : localIPs) {
					if (ipConfig.equals(ip)) {
						context.localIP = ip;
						found = true;
						break;
					}
				}
				if (!found) {
					if (context.startupMode == Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN) {
						log.warn("EOS Server's ip " + ipConfig
								+ " in config.xml is invalid, "
								+ "using 127.0.0.1 instead.");
						context.localIP = "127.0.0.1";
					} else {
						throw new RuntimeException("EOS Server's ip " + ipConfig
								+ " in config.xml is invalid!");
					}
				}
			} else {
				// 当前机器没有取到ip地址, 至少有回环地址.
				context.localIP = "127.0.0.1";
			}
		}
		// a stand-alone server is its own admin server, at the checked local IP
		if (context.startupMode == Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN) {
			context.adminServerIP = context.localIP;
		}
	}

	/**
	 * The embedded branch skips IP validation and leaves jndiPort, username, password,
	 * adminServerIP and adminServerPort unset.
	 */
	private static void initAppServerInfo(ServerContext context) {
		if (context.embeddedFlag) {
			context.serverName = "localserver";
			context.startupMode = Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN;
			context.adminPort = EmbeddedSystemCache.getInstance()
					.getAdminPort();
			context.appServerType = AppServerInfo.getInstance()
					.getAppServerType();
			if (context.appServerType == null) {
				context.appServerType = "other";
			}
			context.appServerVersion = AppServerInfo.getInstance()
					.getAppServerVersion();
			context.localIP = EmbeddedSystemCache.getInstance().getLocalIp();

		} else {
			initAppServerInfoByConfigFile(context);
		}
	}

	/**
	 * Throws CommonException when no server home is available.
	 */
	public static ServerContext getInstance() {
		return getInstance(false);
	}

	/**
	 * With ignoreError true, a null server home is allowed, and a cached instance that also has a
	 * null home is reused. Example: a first call with home "/a" builds and caches; a later call
	 * with "/b" builds a new snapshot and replaces the cache.
	 */
	public static ServerContext getInstance(boolean ignoreError) {
		String serverHome = EmbeddedSystemCache.getInstance().getServerHome();

		if (serverHome == null && !ignoreError) {
			throw new CommonException("PRIMETON_SERVER_HOME do not set.");
		}
		if ((instance != null)
				&& (serverHome == null ? instance.getServerHome() == null
						: serverHome.equals(instance.getServerHome()))) {
			return instance;
		}
		ServerContext context = new ServerContext();

		context.serverHome = serverHome;
		context.productInfo = EmbeddedSystemCache.getInstance()
				.getProductInfo();
		context.embeddedFlag = EmbeddedSystemCache.getInstance().isEmbedded();
		// Uses ProductInfo's family only when both the info and its family are non-null.
		context.productFamily = (context.productInfo != null && context.productInfo
				.getProductFamily() != null) ? context.productInfo
				.getProductFamily() : VersionUtil
				.getInstance().getProductFamily();
		// May throw; the cache is untouched in that case because instance is assigned only at the
		// end.
		initAppServerInfo(context);
		context.localHostName = NetUtil.getLocalHostName();
		context.osName = System.getProperty("os.name");
		context.osVersion = System.getProperty("os.version");
		context.osArch = System.getProperty("os.arch");
		context.jvmName = System.getProperty("java.vm.name");
		context.jvmVendor = System.getProperty("java.vm.vendor");
		context.jvmVersion = System.getProperty("java.vm.version");
		context.jdkVersion = System.getProperty("java.version");
		context.language = System.getProperty("user.language");
		context.encoding = System.getProperty("file.encoding");
		context.cpuNum = Runtime.getRuntime().availableProcessors();

		// Without EOS_DEBUG, debug stays false. Boolean.parseBoolean gives true only for "true",
		// ignoring case.
		String debugStr = System.getProperty("EOS_DEBUG");
		if (debugStr != null) {
			context.debug = Boolean.parseBoolean(debugStr);
		}

		// Any failure to open or read the file is swallowed, leaving props empty, so each fallback
		// below becomes null.
		InputStream in = null;
		Properties props = new Properties();
		try {
			in = new FileInputStream(context.serverHome
					+ "/BuildLog.properties");
			props.load(in);
		} catch (Exception e) {
			// ignore
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			in = null;
		}
		// Each build field prefers a non-null ProductInfo value and otherwise uses the matching
		// properties key.
		context.eosVersion = (context.productInfo != null && context.productInfo
				.getVersion() != null) ? context.productInfo.getVersion()
				: props.getProperty("version");
		context.buildNo = (context.productInfo != null && context.productInfo
				.getBuildNo() != null) ? context.productInfo.getBuildNo()
				: props.getProperty("build.number");
		// A missing build.date key or text not matching this pattern throws inside the try, and
		// the exception is swallowed, leaving buildDate null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try {
			context.buildDate = (context.productInfo != null && context.productInfo
					.getBuildDate() != null) ? context.productInfo
					.getBuildDate()
					: dateFormat.parse(props.getProperty("build.date"));
		} catch (Exception e) {
		}
		context.buildFullNo = (context.productInfo != null && context.productInfo
				.getBuildFullNo() != null) ? context.productInfo
				.getBuildFullNo() : props.getProperty("build.fullnumber");
		// Cached only after every field is filled, so a failed build never replaces a good
		// snapshot.
		instance = context;
		return context;
	}

	/**
	 * @return the appServerType
	 */
	public String getAppServerType() {
		return appServerType;
	}

	/**
	 * @return the appServerVersion
	 */
	public String getAppServerVersion() {
		return appServerVersion;
	}

	/**
	 * @return the cpuNum
	 */
	public int getCpuNum() {
		return cpuNum;
	}

	/**
	 * @return the hardwareArch
	 */
	public String getHardwareArch() {
		// Returns the os.arch system property.
		return osArch;
	}

	/**
	 * @return the jvmName
	 */
	public String getJvmName() {
		return jvmName;
	}

	/**
	 * @return the jvmVendor
	 */
	public String getJvmVendor() {
		return jvmVendor;
	}

	/**
	 * @return the jvmVersion
	 */
	public String getJvmVersion() {
		return jvmVersion;
	}

	/**
	 * @return the osName
	 */
	public String getOsName() {
		return osName;
	}

	/**
	 * @return the osVersion
	 */
	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * 取IAP的目录。
	 * 
	 * @return IAP目录
	 * @deprecated 应由getServerHome代替。
	 */
	@Deprecated
	public String getEosHome() {
		return getServerHome();
	}

	/**
	 * 取服务器的目录。
	 * 
	 * @return 服务器目录
	 */
	public String getServerHome() {
		return serverHome;
	}

	/**
	 * 取服务器名
	 * 
	 * @return 服务器名
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @return the startupMode
	 */
	public int getStartupMode() {
		return startupMode;
	}

	/**
	 * @return the adminServerIP
	 */
	public String getAdminServerIP() {
		return adminServerIP;
	}

	/**
	 * @return the adminServerPort
	 */
	public int getAdminServerPort() {
		return adminServerPort;
	}

	/**
	 * @return the localHostName
	 */
	public String getLocalHostName() {
		return localHostName;
	}

	/**
	 * @return the localIP
	 */
	public String getLocalIP() {
		return localIP;
	}

	/**
	 * @return the jdkVersion
	 */
	public String getJdkVersion() {
		return jdkVersion;
	}

	/**
	 * @return 文件编码方式。
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @return 取语言
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @return the buildNo
	 */
	public String getBuildNo() {
		return buildNo;
	}

	/**
	 * @return the buildDate
	 */
	public Date getBuildDate() {
		return buildDate;
	}

	/**
	 * @return the eosVersion
	 */
	public String getEosVersion() {
		return eosVersion;
	}

	/**
	 * @return the buildFullNo
	 */
	public String getBuildFullNo() {
		return buildFullNo;
	}

	/**
	 * @return the debug
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * @return the appServerName
	 */
	public String getAppServerName() {
		return appServerName;
	}

	public boolean isClusteredMode() {
		return clusteredMode;
	}

	/**
	 * Changes the shared cached snapshot; the value is lost when getInstance builds a new one,
	 * which starts at false.
	 */
	public void setClusteredMode(boolean clusteredMode) {
		this.clusteredMode = clusteredMode;
	}

	public boolean isManagementMode() {
		return managementMode;
	}

	/**
	 * Like clusteredMode, this sits on the cached snapshot and is reset to false on rebuild.
	 */
	public void setManagementMode(boolean managementMode) {
		this.managementMode = managementMode;
	}

	/**
	 * Null when EmbeddedSystemCache supplied no product info; in that case build data came from
	 * BuildLog.properties.
	 */
	public ProductInfo getProductInfo() {
		return productInfo;
	}

}
