package com.allavan.engine.core.impl.helper;

import com.allavan.system.Constants;
import com.allavan.system.ServerContext;

import java.io.File;
import java.util.List;

/**
 * Class path helpers of the page-flow compiler.
 */
public class ClassHelper {

	/**
	 * Appends the jars of the host application server's library directory, found through the
	 * system property that names the server's home; other servers add nothing.
	 */
	public static void addAppServerLib(List<String> libs) {
		String type = ServerContext.getInstance().getAppServerType();
		String home = null;
		if (Constants.SERVER_TYPE_TOMCAT.equals(type)) {
			home = System.getProperty("catalina.home");
		} else if (Constants.SERVER_TYPE_JBOSS.equals(type)) {
			home = System.getProperty("jboss.server.home.dir");
		} else if (Constants.SERVER_TYPE_WEBLOGIC.equals(type)) {
			home = System.getProperty("weblogic.home");
		} else if (Constants.SERVER_TYPE_WEBSPHERE.equals(type)) {
			home = System.getProperty("was.install.root");
		}
		if (home == null) {
			return;
		}
		File[] files = new File(home, "lib").listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().endsWith(".jar")) {
				libs.add(file.getAbsolutePath());
			}
		}
	}
}
