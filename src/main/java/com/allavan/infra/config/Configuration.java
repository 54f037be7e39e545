/*
 * Loads a module/group/value XML file into an in-memory tree and writes the whole tree back on
 * save. The constructor walks only direct child elements at each level. A repeated group name
 * merges into the earlier group and a repeated value key overwrites it, while modules of the same
 * name both stay in the list. Lookups scan modules in document order and the first match wins.
 * Callers change groups and values through the live maps, then call save to rewrite the file from
 * the tree.
 */
package com.allavan.infra.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.allavan.system.utility.XmlUtil;

/**
 * One configuration file: modules hold groups, groups hold key/string values.
 * 
 * <pre>
 * &lt;configuration&gt;
 *   &lt;module name="..." handler="handler class"&gt;
 *     &lt;group name="..."&gt;&lt;value key="..."&gt;text&lt;/value&gt;&lt;/group&gt;
 *   &lt;/module&gt;
 * &lt;/configuration&gt;
 * </pre>
 * 
 * A null value is kept in memory and left out of the file.
 */
public class Configuration {

	private String fileLocation;

	private List<Module> modules = new ArrayList<Module>();

	public Configuration(String fileLocation) {
		this.fileLocation = fileLocation;
		try {
			// Any failure while reading is rethrown as IllegalStateException, so no instance
			// exists without its file's content.
			Document doc = XmlUtil.parseFileThrowsException(new File(fileLocation));
			for (Element m : children(doc.getDocumentElement(), "module")) {
				// DOM getAttribute gives an empty string for an absent attribute, so a module read
				// here never has a null handler; save relies on that.
				Module module = new Module(m.getAttribute("name"), m.getAttribute("handler"));
				for (Element g : children(m, "group")) {
					Group group = module.addGroup(g.getAttribute("name"));
					for (Element v : children(g, "value")) {
						// getTextContent joins the text of any nested elements and keeps
						// whitespace as it is.
						group.addValue(v.getAttribute("key"), v.getTextContent());
					}
				}
				modules.add(module);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read configuration file " + fileLocation, e);
		}
	}

	/**
	 * The modules whose handler attribute names the given class.
	 */
	public List<Module> getModules(String handlerClassName) {
		List<Module> result = new ArrayList<Module>();
		for (Module module : modules) {
			// handlerClassName must not be null; a module without a handler attribute matches only
			// the empty string.
			if (handlerClassName.equals(module.handler)) {
				result.add(module);
			}
		}
		return result;
	}

	/**
	 * The module of the given name, or null.
	 */
	public Module getModule(String moduleName) {
		for (Module module : modules) {
			// Returns the first module of that name; later duplicates are reachable only through
			// getModules.
			if (moduleName.equals(module.name)) {
				return module;
			}
		}
		return null;
	}

	public String getConfigValue(String moduleName, String groupName, String key) {
		for (Module module : modules) {
			if (moduleName.equals(module.name)) {
				// Returns from the first module of that name even when the group or key is absent,
				// so a duplicate module is never consulted.
				return module.getConfigValue(groupName, key);
			}
		}
		return null;
	}

	public void save() throws IOException {
		try {
			// Builds a fresh document, so comments, unknown elements and attributes other than
			// name, handler and key in the read file are not written back.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.setXmlStandalone(true);
			Element root = (Element) doc.appendChild(doc.createElement("configuration"));
			for (Module module : modules) {
				Element m = (Element) root.appendChild(doc.createElement("module"));
				m.setAttribute("name", module.name);
				// An empty handler is left out, so a module read without the attribute is saved
				// without it.
				if (module.handler.length() > 0) {
					m.setAttribute("handler", module.handler);
				}
				for (Group group : module.groups.values()) {
					Element g = (Element) m.appendChild(doc.createElement("group"));
					g.setAttribute("name", group.name);
					for (Map.Entry<String, String> entry : group.values.entrySet()) {
						if (entry.getValue() != null) {
							Element v = (Element) g.appendChild(doc.createElement("value"));
							v.setAttribute("key", entry.getKey());
							v.setTextContent(entry.getValue());
						}
					}
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Two-space indentation through the xslt-namespace property that the JDK's default
			// transformer reads.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(doc), new StreamResult(new File(fileLocation)));
		} catch (Exception e) {
			// Every failure, transformer setup included, surfaces as IOException with the cause
			// attached.
			throw new IOException("Cannot write configuration file " + fileLocation, e);
		}
	}

	private static List<Element> children(Element parent, String tagName) {
		List<Element> result = new ArrayList<Element>();
		// Only direct children are taken, so an element of the tag nested deeper is skipped; the
		// name is compared with any prefix included.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tagName.equals(n.getNodeName())) {
				result.add((Element) n);
			}
		}
		return result;
	}

	public static class Module {

		private String name;

		private String handler;

		/**
		 * Insertion order is kept, and save writes groups in that order.
		 */
		private Map<String, Group> groups = new LinkedHashMap<String, Group>();

		Module(String name, String handler) {
			this.name = name;
			this.handler = handler;
		}

		/**
		 * The live map: changes to it change what save writes.
		 */
		public Map<String, Group> getGroups() {
			return groups;
		}

		public String[] groupNames() {
			return groups.keySet().toArray(new String[groups.size()]);
		}

		public Group getGroup(String groupName) {
			return groups.get(groupName);
		}

		/**
		 * Returns the existing group for a repeated name, which is how same-named groups in the
		 * file merge.
		 */
		public Group addGroup(String groupName) {
			Group group = groups.get(groupName);
			if (group == null) {
				group = new Group(groupName);
				groups.put(groupName, group);
			}
			return group;
		}

		/**
		 * Removing an unknown name does nothing.
		 */
		public void deleteGroup(String groupName) {
			groups.remove(groupName);
		}

		public String getConfigValue(String groupName, String key) {
			Group group = groups.get(groupName);
			return group == null ? null : group.getConfigValue(key);
		}

		/**
		 * Creates the group when it is missing, so setting a value never fails on an unknown
		 * group.
		 */
		public void setValue(String groupName, String key, String value) {
			addGroup(groupName).addValue(key, value);
		}
	}

	public static class Group {

		private String name;

		/**
		 * Insertion order is kept; overwriting a key leaves it in its first position.
		 */
		private Map<String, String> values = new LinkedHashMap<String, String>();

		Group(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Map<String, String> getValues() {
			return values;
		}

		/**
		 * A copy: changes to it never reach the file on save.
		 */
		public Map<String, String> toMapValues() {
			return new LinkedHashMap<String, String>(values);
		}

		/**
		 * Null both for a missing key and for a key whose value is null.
		 */
		public String getConfigValue(String key) {
			return values.get(key);
		}

		public void addValue(String key, String value) {
			// Overwrites any earlier value of the key.
			values.put(key, value);
		}
	}
}
