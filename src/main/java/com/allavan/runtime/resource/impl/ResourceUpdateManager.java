package com.allavan.runtime.resource.impl;

import java.util.ArrayList;
import java.util.List;

import com.allavan.ext.runtime.resource.ResourceHelper;

/**
 * Loads the contributions of the application again from their directories.
 */
public class ResourceUpdateManager {

	/**
	 * Unloads every contribution and loads those the working paths hold now.
	 */
	public static void refreshApplication() {
		ResourceLoadManager.unloadAll();
		ResourceLoadManager.loadContributions(ResourceHelper.listContributionLocations());
	}

	/**
	 * Loads the named contributions again.
	 */
	public static void refreshContribution(String[] contributions) {
		List<String> fullPaths = new ArrayList<String>();
		for (String name : contributions) {
			fullPaths.add(ResourceHelper.getFullPath(name));
		}
		ResourceLoadManager.loadContributions(fullPaths);
	}
}
