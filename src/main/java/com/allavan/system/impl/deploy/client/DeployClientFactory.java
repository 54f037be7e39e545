package com.allavan.system.impl.deploy.client;

import com.allavan.system.Constants;

/**
 * The client for an application server type. Only type "other" has one here (the stand-in of
 * stubs/); tomcat, jboss, weblogic and websphere have none, so their callers fail on a null client.
 */
public class DeployClientFactory {

	private DeployClientFactory() {
	}

	public static DeployClient getDeployClient(String appServerType) {
		if (Constants.SERVER_TYPE_OTHER.equals(appServerType)) {
			return new OtherDeployClient();
		}
		return null;
	}
}
