/*
 * Static registry of resource deployers per application. Deployers are keyed first by application
 * name, then by the deployer's option name, so a later deployer with the same option name replaces
 * the earlier one. listDeployers returns them in HashMap iteration order, not registration order.
 */
package com.allavan.system.deploy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * ExfResourceDeployer 注册联接类
 * 
 *
 */
public class ExfResourceDeployerMananger {
	private static HashMap<String, HashMap<String, IExfResourceDeployer>> deployers = new HashMap<String, HashMap<String, IExfResourceDeployer>>(3);

	public static void registerDeployer(String appName, IExfResourceDeployer deployer) {
		HashMap<String, IExfResourceDeployer> appDeployers = deployers.get(appName);
		if (appDeployers == null) {
			appDeployers = new HashMap<String, IExfResourceDeployer>(3);
		}
		// The option name is read once, at registration. Unregistering must pass that same name.
		appDeployers.put(deployer.getOptionName(), deployer);
		deployers.put(appName, appDeployers);
	}

	public static void clearAllDeployers(String appName){
	    deployers.remove(appName);
	}
	
	public static void unregisterDeployer(String appName, String optionName) {
		HashMap<String, IExfResourceDeployer> appDeployers = deployers.get(appName);
		if (appDeployers == null) {
			return;
		}
		appDeployers.remove(optionName);
	}

	public static IExfResourceDeployer[] listDeployers(String appName) {
		ArrayList<IExfResourceDeployer> list = new ArrayList<IExfResourceDeployer>();

		HashMap<String, IExfResourceDeployer> appDeployers = deployers.get(appName);
		if (appDeployers == null) {
			// An unknown application gets an empty array, never null.
			return new IExfResourceDeployer[0];
		}
		for (Iterator<String> it = appDeployers.keySet().iterator(); it.hasNext();) {
			String optName = it.next();
			IExfResourceDeployer deployer = appDeployers.get(optName);
			list.add(deployer);
		}
		return list.toArray(new IExfResourceDeployer[0]);
	}

}
