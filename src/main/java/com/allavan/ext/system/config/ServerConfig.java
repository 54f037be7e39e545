package com.allavan.ext.system.config;

import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.ext.system.helper.SimpleCryptoHelper;
import com.allavan.system.ServerContext;
import com.allavan.system.exception.CommonException;
import com.allavan.system.utility.XmlUtil;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The server's configuration file &lt;server home&gt;/config/config.xml: one child element of the
 * root per key. The password is kept encrypted.
 */
public class ServerConfig {

	private File file;

	private Document doc;

	private ServerConfig(File file) {
		this.file = file;
		try {
			this.doc = XmlUtil.parseFileThrowsException(file);
		} catch (Exception e) {
			throw new CommonException("Cannot read config.xml: " + file, e);
		}
	}

	/**
	 * The configuration of the current server home, read from its file.
	 */
	public static ServerConfig getInstance() {
		return getInstance(EmbeddedSystemCache.getInstance().getServerHome());
	}

	/**
	 * The configuration of that server home, read from its file.
	 */
	public static ServerConfig getInstance(String home) {
		return new ServerConfig(new File(home, "config" + File.separator + "config.xml"));
	}

	/**
	 * The text of the key's element, or null when it is missing or empty.
	 */
	public String getAttribute(String name) {
		String value = XmlUtil.getNodeValue(doc.getDocumentElement(), name);
		return (value == null || value.trim().length() == 0) ? null : value.trim();
	}

	private int getInt(String name) {
		String value = getAttribute(name);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public void setAttribute(String name, String value) {
		Element root = doc.getDocumentElement();
		Node node = XmlUtil.findNode(root, name);
		if (node == null) {
			node = root.appendChild(doc.createElement(name));
		}
		node.setTextContent(value);
	}

	public String getLocalIP() {
		return getAttribute("localIP");
	}

	public int getAdminPort() {
		return getInt("adminPort");
	}

	/**
	 * Port of the HTTP management console; 0 when it is not to be started.
	 */
	public int getHttpAdaptorPort() {
		return getInt("httpAdaptorPort");
	}

	public String getManagedServerName() {
		return getAttribute("managedServerName");
	}

	public String getAdminServerIP() {
		return getAttribute("adminServerIP");
	}

	public int getAdminServerPort() {
		return getInt("adminServerPort");
	}

	public int getJndiPort() {
		return getInt("jndiPort");
	}

	public String getAppServerType() {
		return getAttribute("appServerType");
	}

	public String getAppServerVersion() {
		return getAttribute("appServerVersion");
	}

	public String getUsername() {
		return getAttribute("username");
	}

	public void setUsername(String username) {
		setAttribute("username", username);
	}

	/**
	 * The password as stored, encrypted.
	 */
	public String getPassword() {
		return getAttribute("password");
	}

	/**
	 * Stores the plain password encrypted.
	 */
	public void setPassword(String password) {
		setAttribute("password", password == null ? "" : SimpleCryptoHelper.encrypt(password));
	}

	public void save() {
		try {
			XmlUtil.saveToFile(doc, file.getPath());
			// the server context is rebuilt from the saved values on its next use
			ServerContext.clear();
		} catch (Exception e) {
			throw new CommonException("Cannot save config.xml: " + file, e);
		}
	}
}
