/*
 * Holds one target's application records in a map keyed by name, where putting a record with an
 * existing name replaces the old one. Only this package can change the records.
 */
package com.allavan.system.impl.deploy;

import com.allavan.system.application.mbean.ApplicationModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The application records of one target, or of this server's runtime.
 */
public class TargetDeployInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Being a TreeMap, the map makes getApplications return a new list sorted by application name.
	 */
	private Map<String, ApplicationModel> applications = new TreeMap<String, ApplicationModel>();

	public ApplicationModel getApplication(String appName) {
		return applications.get(appName);
	}

	public List<ApplicationModel> getApplications() {
		return new ArrayList<ApplicationModel>(applications.values());
	}

	void putApplication(ApplicationModel app) {
		applications.put(app.getName(), app);
	}

	void removeApplication(String appName) {
		applications.remove(appName);
	}
}
