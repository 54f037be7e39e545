package com.allavan.runtime.resource.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.allavan.ext.runtime.resource.ContributionMetaDataManager;
import com.allavan.ext.runtime.resource.ResourceHelper;
import com.allavan.ext.runtime.resource.model.IModel;
import com.allavan.ext.runtime.resource.model.Model;
import com.allavan.ext.runtime.resource.model.ModelResource;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.resource.ContributionMetaData;
import com.allavan.runtime.resource.IContributionListener;
import com.allavan.system.ServerContext;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.XmlUtil;

/**
 * Loads and unloads the contributions of the application: reads each descriptor, registers the
 * contribution and its models, gives it its trace log and tells the contribution listeners.
 */
public class ResourceLoadManager {

	private static Logger log = LogFactory.getLogger(ResourceLoadManager.class);

	/** the suffixes of the model files the metadata parsers read */
	private static final String[] MODEL_SUFFIXES = { ".xsd", ".bizx", ".flowx", ".wsdl" };

	private static final List<IContributionListener> listeners = new CopyOnWriteArrayList<IContributionListener>();

	/** the load event of each loaded contribution, handed again on unload */
	private static final Map<String, ContributionEvent> loaded = new LinkedHashMap<String, ContributionEvent>();

	public static void addContributionListener(IContributionListener listener) {
		listeners.add(listener);
	}

	public static void removeContributionListener(IContributionListener listener) {
		listeners.remove(listener);
	}

	public static void loadContribution(String fullPath) {
		loadContributions(Collections.singletonList(fullPath));
	}

	/**
	 * Loads (or loads again) the contributions of the directories, each after those it requires,
	 * then tells the listeners that loading is finished.
	 */
	public static synchronized void loadContributions(List<String> fullPaths) {
		Map<String, ContributionMetaData> read = new LinkedHashMap<String, ContributionMetaData>();
		for (String fullPath : fullPaths) {
			ContributionMetaData metaData = readDescriptor(new File(fullPath));
			read.put(metaData.getName(), metaData);
		}
		List<ContributionEvent> events = new ArrayList<ContributionEvent>();
		while (!read.isEmpty()) {
			load(read.keySet().iterator().next(), read, events);
		}
		for (ContributionEvent event : events) {
			for (IContributionListener listener : listeners) {
				listener.loadFinished(event);
			}
		}
	}

	private static void load(String name, Map<String, ContributionMetaData> read, List<ContributionEvent> events) {
		ContributionMetaData metaData = read.remove(name);
		if (metaData == null) {
			return;
		}
		for (String required : metaData.getRequired()) {
			load(required, read, events);
		}
		if (loaded.containsKey(name)) {
			unload(name);
		}
		File dir = metaData.getContributionDirectory();
		ContributionMetaDataManager.register(metaData, readModels(dir));
		File logConfig = new File(dir, ResourceHelper.LOG_CONFIGURATION);
		if (!logConfig.isFile()) {
			logConfig = new File(ServerContext.getInstance().getServerHome(), "config" + File.separator + "log4j-trace.xml");
		}
		TraceLoggerFactory.registerContributionConfiguration(name, logConfig.getAbsolutePath());
		File config = new File(dir, ResourceHelper.CONFIGURATION);
		ContributionEvent event = new ContributionEvent(metaData, config.isFile() ? new Configuration(config.getPath()) : null);
		loaded.put(name, event);
		log.info("Contribution " + name + " loaded from " + dir);
		for (IContributionListener listener : listeners) {
			listener.load(event);
		}
		events.add(event);
	}

	public static synchronized void unloadContribution(String fullPath) {
		unload(ResourceHelper.getLoadedContribution(fullPath).getName());
	}

	/**
	 * Unloads every contribution, each after the loaded ones that require it, else the last loaded first.
	 */
	public static synchronized void unloadAll() {
		while (!loaded.isEmpty()) {
			List<String> names = new ArrayList<String>(loaded.keySet());
			String name = names.get(names.size() - 1);
			for (String candidate : names) {
				if (ContributionMetaDataManager.getContributionExportTo(candidate).length == 0) {
					name = candidate;
				}
			}
			unload(name);
		}
	}

	private static void unload(String name) {
		ContributionEvent event = loaded.remove(name);
		for (IContributionListener listener : listeners) {
			listener.unLoad(event);
		}
		ContributionMetaDataManager.unregister(name);
		TraceLoggerFactory.unRegisterContributionConfiguration(name);
		log.info("Contribution " + name + " unloaded");
	}

	/**
	 * Takes in changed files: a descriptor added or updated loads its contribution again, a
	 * descriptor removed unloads it, and any other file renews the models of its contribution.
	 */
	public static synchronized void loadResources(List<String> added, List<String> updated, List<String> removed) {
		Set<String> reload = new LinkedHashSet<String>();
		Set<String> renew = new LinkedHashSet<String>();
		List<String> changed = new ArrayList<String>();
		if (added != null) {
			changed.addAll(added);
		}
		if (updated != null) {
			changed.addAll(updated);
		}
		for (String path : removed == null ? Collections.<String> emptyList() : removed) {
			String dir = getDescriptorOwner(path);
			if (dir != null) {
				ContributionMetaData metaData = ContributionMetaDataManager.getContributionMetaByLocation(dir);
				if (metaData != null) {
					unload(metaData.getName());
				}
			} else {
				changed.add(path);
			}
		}
		for (String path : changed) {
			String dir = getDescriptorOwner(path);
			ContributionMetaData metaData = ContributionMetaDataManager.getContributionMetaByLocation(path);
			if (dir != null) {
				reload.add(dir);
			} else if (metaData != null) {
				renew.add(metaData.getName());
			}
		}
		for (String name : renew) {
			ContributionMetaData metaData = ContributionMetaDataManager.getContributionMeta(name);
			if (!reload.contains(metaData.getContributionLocation())) {
				ContributionMetaDataManager.register(metaData, readModels(metaData.getContributionDirectory()));
			}
		}
		if (!reload.isEmpty()) {
			loadContributions(new ArrayList<String>(reload));
		}
	}

	/**
	 * @return the contribution directory when the path is a descriptor, else null.
	 */
	private static String getDescriptorOwner(String path) {
		File file = new File(path).getAbsoluteFile();
		return file.getPath().endsWith(File.separator + ResourceHelper.DESCRIPTOR)
				? file.getParentFile().getParent() : null;
	}

	/**
	 * Reads META-INF/contribution.xml (its format is in the README); the location is the directory.
	 */
	private static ContributionMetaData readDescriptor(File dir) {
		File descriptor = new File(dir, ResourceHelper.DESCRIPTOR);
		ContributionMetaData metaData = new ContributionMetaData();
		try {
			Element root = XmlUtil.parseFileThrowsException(descriptor).getDocumentElement();
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				String value = node.getTextContent().trim();
				String name = node.getNodeName();
				if ("name".equals(name)) {
					metaData.setName(value);
				} else if ("version".equals(name)) {
					metaData.setVersion(value);
				} else if ("label".equals(name)) {
					metaData.setLabel(value);
				} else if ("vendor".equals(name)) {
					metaData.setVendor(value);
				} else if ("required".equals(name)) {
					// the names without the blanks around their commas
					metaData.setRequired(value.replaceAll("\\s*,\\s*", ","));
				} else if ("classpath".equals(name)) {
					metaData.setClassPathes(value);
				} else if ("module".equals(name)) {
					metaData.setContainingModule(value);
				} else if ("basePath".equals(name)) {
					metaData.setBasePath(value);
				} else if ("webCtxPath".equals(name)) {
					metaData.setWebCtxPath(value);
				} else if ("i18nPrefix".equals(name)) {
					metaData.setI18nPrefix(value);
				}
			}
		} catch (Exception e) {
			throw new EOSRuntimeException("17002015", new Object[] { descriptor.getPath() }, e);
		}
		metaData.setContributionLocation(dir.getAbsolutePath());
		return metaData;
	}

	/**
	 * @return a model for each model file of the contribution; its URI is the target namespace of
	 *         the file, else its model name.
	 */
	private static IModel[] readModels(File dir) {
		List<IModel> models = new ArrayList<IModel>();
		for (String suffix : MODEL_SUFFIXES) {
			for (File file : ResourceHelper.listFiles(dir, suffix)) {
				Document doc = XmlUtil.parseFile(file.getPath());
				String uri = doc == null ? "" : doc.getDocumentElement().getAttribute("targetNamespace");
				models.add(new Model(uri.length() > 0 ? uri : ResourceHelper.getModelName(dir, file),
						new ModelResource(file.getAbsolutePath())));
			}
		}
		return models.toArray(new IModel[models.size()]);
	}
}
