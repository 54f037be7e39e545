package com.allavan.system.impl.deploy.client;

import com.allavan.system.ServerContext;
import com.allavan.system.utility.ResourceBundleUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the application server of type "other", which is not rebuilt here. It keeps each
 * deployed application as a directory &lt;server home&gt;/appserver/deploy/&lt;app&gt;/, the started state
 * and start/stop times in appserver/apps.properties, and its console users (user=password) in
 * appserver/users.properties.
 */
public class OtherDeployClient implements DeployClient {

	private File dir() {
		return new File(ServerContext.getInstance().getServerHome(), "appserver");
	}

	private File deployDir(String appName) {
		return new File(dir(), "deploy" + File.separator + appName);
	}

	private Properties load(String name) throws IOException {
		return ResourceBundleUtil.loadProperties(new File(dir(), name));
	}

	private void store(Properties props, String name) throws IOException {
		dir().mkdirs();
		ResourceBundleUtil.saveProperties(props, new File(dir(), name));
	}

	public boolean validateAppServerConsoleUserPassword(String username, String password) throws Exception {
		String stored = load("users.properties").getProperty(username);
		return stored != null && stored.equals(password);
	}

	public synchronized void deploy(String appName, String appDir) throws Exception {
		File target = deployDir(appName);
		FileUtils.deleteDirectory(target);
		FileUtils.copyDirectory(new File(appDir), target);
	}

	public synchronized void undeploy(String appName) throws Exception {
		FileUtils.deleteDirectory(deployDir(appName));
		Properties apps = load("apps.properties");
		apps.remove(appName + ".started");
		apps.remove(appName + ".startupTime");
		apps.remove(appName + ".stopTime");
		store(apps, "apps.properties");
	}

	public Date start(String appName) throws Exception {
		return setStarted(appName, true);
	}

	public Date stop(String appName) throws Exception {
		return setStarted(appName, false);
	}

	private synchronized Date setStarted(String appName, boolean started) throws Exception {
		if (!deployDir(appName).isDirectory()) {
			throw new IllegalStateException("Application " + appName + " is not deployed");
		}
		Date now = new Date();
		Properties apps = load("apps.properties");
		apps.setProperty(appName + ".started", "" + started);
		apps.setProperty(appName + (started ? ".startupTime" : ".stopTime"), "" + now.getTime());
		store(apps, "apps.properties");
		return now;
	}

	public boolean isStarted(String appName) throws Exception {
		return Boolean.parseBoolean(load("apps.properties").getProperty(appName + ".started"));
	}
}
