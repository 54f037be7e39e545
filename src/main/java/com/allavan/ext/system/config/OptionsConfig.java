/*
 * Loads the options catalogue once per file version and serves it. getInstance picks the file for
 * the locale and caches one instance per path and modification time. The constructor flattens the
 * module elements of every group into one list in document order, and getModules and findModule
 * read that list.
 */
package com.allavan.ext.system.config;

import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.system.utility.XmlUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The catalogue of the product's installable options: module groups and their modules, read from
 * &lt;server home&gt;/config/options.xml, or options_&lt;language&gt;.xml for a locale when that file
 * exists: &lt;options&gt;&lt;group name=".."&gt;&lt;module name=".." description=".." ecd=".."/&gt;...
 */
public class OptionsConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by path and modification time, so an edited file gets a new instance on the next call;
	 * earlier entries stay in the map.
	 */
	private static Map<String, OptionsConfig> instances = new HashMap<String, OptionsConfig>();

	private List<Module> modules = new ArrayList<Module>();

	private OptionsConfig(File file) {
		// A missing file, or a parse that yields no document, leaves the catalogue empty instead
		// of failing.
		Document doc = file.exists() ? XmlUtil.parseFile(file.getPath()) : null;
		if (doc == null) {
			return;
		}
		// getElementsByTagName matches descendants at any depth, not only direct children, and so
		// does the module lookup below.
		NodeList groups = doc.getDocumentElement().getElementsByTagName("group");
		for (int i = 0; i < groups.getLength(); i++) {
			Element group = (Element) groups.item(i);
			NodeList list = group.getElementsByTagName("module");
			for (int j = 0; j < list.getLength(); j++) {
				Element module = (Element) list.item(j);
				modules.add(new Module(group.getAttribute("name"), module.getAttribute("name"), module
						.getAttribute("description"), XmlUtil.getAttributeValue(module, "ecd")));
			}
		}
	}

	public static OptionsConfig getInstance() {
		return getInstance(null);
	}

	/**
	 * Synchronized because every caller shares the static HashMap.
	 */
	public static synchronized OptionsConfig getInstance(Locale locale) {
		File dir = new File(EmbeddedSystemCache.getInstance().getServerHome(), "config");
		File file = new File(dir, "options.xml");
		// Only the language counts: Locale.GERMANY picks options_de.xml when it exists, else
		// options.xml.
		if (locale != null && new File(dir, "options_" + locale.getLanguage() + ".xml").exists()) {
			file = new File(dir, "options_" + locale.getLanguage() + ".xml");
		}
		// lastModified is 0 for a missing file, so each missing path maps to one cached empty
		// catalogue.
		String key = file.getPath() + ":" + file.lastModified();
		OptionsConfig config = instances.get(key);
		if (config == null) {
			config = new OptionsConfig(file);
			instances.put(key, config);
		}
		return config;
	}

	public Module[] getModules() {
		// A new array on each call, so callers cannot change the catalogue's list.
		return modules.toArray(new Module[modules.size()]);
	}

	/** the module of that unique name ("ModuleGroup.Module"), or null */
	public Module findModule(String uniqueName) {
		// On a duplicate unique name the first in document order wins; a null name finds nothing.
		for (Module module : modules) {
			if (module.getUniqueName().equals(uniqueName)) {
				return module;
			}
		}
		return null;
	}
}
