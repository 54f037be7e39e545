/*
 * Holds one process-wide record of the hosting container: setServerInfo parses the info text into
 * a type and a version, and the getters return what the last call set, null before any call.
 */
package com.allavan.ext.system.embedded;

import com.allavan.system.Constants;

/**
 * Type and version of the hosting container, taken from its server info text ("name/version").
 */
public class AppServerInfo {

	private static AppServerInfo instance = new AppServerInfo();

	private static final String[] TYPES = { Constants.SERVER_TYPE_TOMCAT, Constants.SERVER_TYPE_JBOSS,
			Constants.SERVER_TYPE_WEBLOGIC, Constants.SERVER_TYPE_WEBSPHERE };

	private String appServerType;

	private String appServerVersion;

	private AppServerInfo() {
	}

	public static AppServerInfo getInstance() {
		return instance;
	}

	public synchronized void setServerInfo(String serverInfo) {
		// Each call resets both fields, so unmatched text yields the other type and no version.
		appServerType = Constants.SERVER_TYPE_OTHER;
		appServerVersion = null;
		if (serverInfo == null) {
			return;
		}
		String lower = serverInfo.toLowerCase();
		// Every type is tested and the last match wins, so a later entry of TYPES overrides an
		// earlier one.
		for (String type : TYPES) {
			if (lower.indexOf(type) >= 0) {
				appServerType = type;
			}
		}
		// "Container/7.0" gives version "7.0"; without a slash the version stays null.
		int slash = serverInfo.indexOf('/');
		if (slash >= 0) {
			appServerVersion = serverInfo.substring(slash + 1).trim();
		}
	}

	public String getAppServerType() {
		return appServerType;
	}

	public String getAppServerVersion() {
		return appServerVersion;
	}
}
