/*
 * Keeps a process-wide registry of loaded contributions and the models each holds, in two static
 * maps keyed by contribution name. register and unregister change both maps together, and every
 * method that touches the maps holds the class lock, so readers see both entries for a name or
 * neither. Contributions can be looked up by name, by dependency in either direction, by a file
 * path inside a contribution's directory, or by model URI. Results come back in load order.
 */
package com.allavan.ext.runtime.resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.allavan.ext.runtime.resource.model.IModel;
import com.allavan.ext.runtime.resource.model.IModelResource;
import com.allavan.runtime.resource.ContributionMetaData;

/**
 * The contributions loaded in this application, with the models each holds, in load order.
 * ResourceLoadManager fills it.
 */
public class ContributionMetaDataManager {

	/**
	 * LinkedHashMap keeps insertion order. Registering a name again replaces its value but keeps
	 * its first position.
	 */
	private static final Map<String, ContributionMetaData> contributions = new LinkedHashMap<String, ContributionMetaData>();

	private static final Map<String, IModel[]> models = new LinkedHashMap<String, IModel[]>();

	public static synchronized void register(ContributionMetaData metaData, IModel[] contributionModels) {
		contributions.put(metaData.getName(), metaData);
		models.put(metaData.getName(), contributionModels);
	}

	public static synchronized ContributionMetaData unregister(String contrName) {
		models.remove(contrName);
		return contributions.remove(contrName);
	}

	/**
	 * @return the contributions whose required list names the given one.
	 */
	public static synchronized ContributionMetaData[] getContributionExportTo(String contrName) {
		List<ContributionMetaData> result = new ArrayList<ContributionMetaData>();
		for (ContributionMetaData metaData : contributions.values()) {
			// A contribution with no required list is skipped rather than failing.
			if (metaData.getRequired() != null && Arrays.asList(metaData.getRequired()).contains(contrName)) {
				result.add(metaData);
			}
		}
		return result.toArray(new ContributionMetaData[result.size()]);
	}

	/**
	 * @return the loaded contributions the given one requires.
	 */
	public static synchronized ContributionMetaData[] getContributionImported(String contrName) {
		List<ContributionMetaData> result = new ArrayList<ContributionMetaData>();
		ContributionMetaData metaData = contributions.get(contrName);
		if (metaData != null && metaData.getRequired() != null) {
			for (String required : metaData.getRequired()) {
				// Required names that are not loaded are left out, so the result can be shorter
				// than the required list.
				if (contributions.containsKey(required)) {
					result.add(contributions.get(required));
				}
			}
		}
		return result.toArray(new ContributionMetaData[result.size()]);
	}

	/**
	 * @return the contribution whose directory holds the path (the innermost one), or null.
	 */
	public static synchronized ContributionMetaData getContributionMetaByLocation(String location) {
		if (location == null) {
			return null;
		}
		String path = new File(location).getAbsolutePath();
		ContributionMetaData found = null;
		int foundLength = -1;
		for (ContributionMetaData metaData : contributions.values()) {
			String dir = metaData.getContributionDirectory().getAbsolutePath();
			// The separator check stops /apps/foo from matching /apps/foobar. The length test
			// keeps the innermost match: with /apps/c and /apps/c/d loaded, /apps/c/d/x gives
			// /apps/c/d.
			if ((path.equals(dir) || path.startsWith(dir + File.separator)) && dir.length() > foundLength) {
				found = metaData;
				foundLength = dir.length();
			}
		}
		return found;
	}

	public static synchronized ContributionMetaData getContributionMeta(String contrName) {
		return contributions.get(contrName);
	}

	public static ContributionMetaData getContributionMetaByModel(IModel model) {
		// Not synchronized itself; the location lookup it reaches takes the lock.
		return getContributionMetaByResource(model.getResource());
	}

	/**
	 * @return every contribution that holds a model of that URI.
	 */
	public static synchronized ContributionMetaData[] getContributionMetaByModel(String modelURI) {
		List<ContributionMetaData> result = new ArrayList<ContributionMetaData>();
		for (Map.Entry<String, IModel[]> entry : models.entrySet()) {
			for (IModel model : entry.getValue()) {
				if (model.getURI().equals(modelURI)) {
					result.add(contributions.get(entry.getKey()));
					// One matching model is enough, so each contribution appears at most once.
					break;
				}
			}
		}
		return result.toArray(new ContributionMetaData[result.size()]);
	}

	public static ContributionMetaData getContributionMetaByResource(IModelResource resource) {
		return getContributionMetaByLocation(resource.getLocation());
	}

	public static synchronized Map<String, ContributionMetaData> getContributionMetaDatas() {
		// Returns a copy, so callers can iterate it without the lock while register and unregister
		// go on.
		return new LinkedHashMap<String, ContributionMetaData>(contributions);
	}

	public static synchronized ContributionMetaData[] getLoadedContributions() {
		return contributions.values().toArray(new ContributionMetaData[contributions.size()]);
	}
}
