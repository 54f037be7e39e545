package com.allavan.access.client.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds channel security items keyed by configuration group name. The name lives only in the map
 * key, not in the item.
 */
public class AccessChannelSecurityConfigModel implements IConfigModel {
	/**
	 * Plain bean with one string field per configuration key. Port is kept as a string and is not
	 * parsed.
	 */
	public static class AccessChannelSecurityItem implements Serializable {

		private static final long serialVersionUID = 1L;

		private String protocol;

		private String appName;

		private String jndiName;

		private String providerUrl;

		private String user;

		/**
		 * After toModel this holds the decrypted password. The value is encrypted again only when
		 * the handler writes the module.
		 */
		private String password;

		private String ip;

		private String port;

		private String webContext;

		private String authenPrincipal;

		private String authenCredential;

		private String authenLoginModule;

		/**
		 * @return the appName
		 */
		public String getAppName() {
			return appName;
		}

		/**
		 * @param appName
		 *            the appName to set
		 */
		public void setAppName(String appName) {
			this.appName = appName;
		}

		/**
		 * @return the authenCredential
		 */
		public String getAuthenCredential() {
			return authenCredential;
		}

		/**
		 * @param authenCredential
		 *            the authenCredential to set
		 */
		public void setAuthenCredential(String authenCredential) {
			this.authenCredential = authenCredential;
		}

		/**
		 * @return the authenLoginModule
		 */
		public String getAuthenLoginModule() {
			return authenLoginModule;
		}

		/**
		 * @param authenLoginModule
		 *            the authenLoginModule to set
		 */
		public void setAuthenLoginModule(String authenLoginModule) {
			this.authenLoginModule = authenLoginModule;
		}

		/**
		 * @return the authenPrincipal
		 */
		public String getAuthenPrincipal() {
			return authenPrincipal;
		}

		/**
		 * @param authenPrincipal
		 *            the authenPrincipal to set
		 */
		public void setAuthenPrincipal(String authenPrincipal) {
			this.authenPrincipal = authenPrincipal;
		}

		/**
		 * @return the ip
		 */
		public String getIp() {
			return ip;
		}

		/**
		 * @param ip
		 *            the ip to set
		 */
		public void setIp(String ip) {
			this.ip = ip;
		}

		/**
		 * @return the jndiName
		 */
		public String getJndiName() {
			return jndiName;
		}

		/**
		 * @param jndiName
		 *            the jndiName to set
		 */
		public void setJndiName(String jndiName) {
			this.jndiName = jndiName;
		}

		/**
		 * @return the password
		 */
		public String getPassword() {
			return password;
		}

		/**
		 * @param password
		 *            the password to set
		 */
		public void setPassword(String password) {
			this.password = password;
		}

		/**
		 * @return the port
		 */
		public String getPort() {
			return port;
		}

		/**
		 * @param port
		 *            the port to set
		 */
		public void setPort(String port) {
			this.port = port;
		}

		/**
		 * @return the protocol
		 */
		public String getProtocol() {
			return protocol;
		}

		/**
		 * @param protocol
		 *            the protocol to set
		 */
		public void setProtocol(String protocol) {
			this.protocol = protocol;
		}

		/**
		 * @return the providerUrl
		 */
		public String getProviderUrl() {
			return providerUrl;
		}

		/**
		 * @param providerUrl
		 *            the providerUrl to set
		 */
		public void setProviderUrl(String providerUrl) {
			this.providerUrl = providerUrl;
		}

		/**
		 * @return the user
		 */
		public String getUser() {
			return user;
		}

		/**
		 * @param user
		 *            the user to set
		 */
		public void setUser(String user) {
			this.user = user;
		}

		/**
		 * @return the webContext
		 */
		public String getWebContext() {
			return webContext;
		}

		/**
		 * @param webContext
		 *            the webContext to set
		 */
		public void setWebContext(String webContext) {
			this.webContext = webContext;
		}
	}

	/**
	 * A HashMap, so the order in which groups are iterated and written is not fixed.
	 */
	private Map<String, AccessChannelSecurityItem> items = new HashMap<String, AccessChannelSecurityItem>();

	private static final long serialVersionUID = 5508045926096189139L;

	public Map<String, AccessChannelSecurityItem> getItems() {
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(Map<String, AccessChannelSecurityItem> items) {
		// Accepts null. additem then creates a new map, but getItems returns null until that
		// happens.
		this.items = items;
	}

	/**
	 * Stores the item under groupName and replaces any existing entry with that name.
	 */
	public void additem(String groupName, AccessChannelSecurityItem item) {
		if (items == null) {
			items = new HashMap<String, AccessChannelSecurityItem>();
		}
		items.put(groupName, item);
	}
}
