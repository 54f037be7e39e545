package com.allavan.system.impl.deploy.client;

import java.util.Date;

/**
 * A client of the application server that runs this server's deployed applications.
 */
public interface DeployClient {

	boolean validateAppServerConsoleUserPassword(String username, String password) throws Exception;

	/** installs the application's files, or replaces them */
	void deploy(String appName, String appDir) throws Exception;

	void undeploy(String appName) throws Exception;

	/** starts the application; returns the time it started */
	Date start(String appName) throws Exception;

	/** stops the application; returns the time it stopped */
	Date stop(String appName) throws Exception;

	boolean isStarted(String appName) throws Exception;
}
