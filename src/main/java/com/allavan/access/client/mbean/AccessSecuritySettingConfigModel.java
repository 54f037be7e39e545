package com.allavan.access.client.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.util.ArrayList;
import java.util.List;

public class AccessSecuritySettingConfigModel implements IConfigModel {
	/**
	 * Values stay strings as read from the configuration. needAuthention and isAllowAnonymous are
	 * not parsed to booleans.
	 */
	public static class AccessSecuritySettingItem {
		private String name;

		private String user;

		private String password;
		
		private String needAuthention;
		
		private String isAllowAnonymous;

		/**
		 * @return the needAuthention
		 */
		public String getNeedAuthention() {
			return needAuthention;
		}

		/**
		 * @param needAuthention
		 *            the needAuthention to set
		 */
		public void setNeedAuthention(String needAuthention) {
			this.needAuthention = needAuthention;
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
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the isAllowAnonymous
		 */
		public String getIsAllowAnonymous() {
			return isAllowAnonymous;
		}

		/**
		 * @param isAllowAnonymous the isAllowAnonymous to set
		 */
		public void setIsAllowAnonymous(String isAllowAnonymous) {
			this.isAllowAnonymous = isAllowAnonymous;
		}
	}

	/**
	 * A list keeps insertion order, so toModule writes the items in the order they were added.
	 */
	private List<AccessSecuritySettingItem> items = new ArrayList<AccessSecuritySettingItem>();

	private static final long serialVersionUID = 1L;

	/**
	 * @return the items
	 */
	public List<AccessSecuritySettingItem> getItems() {
		return items;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public void setItems(List<AccessSecuritySettingItem> items) {
		// Accepts null. addItem then starts a new list.
		this.items = items;
	}

	public void addItem(AccessSecuritySettingItem item) {
		if (items == null) {
			this.items = new ArrayList<AccessSecuritySettingItem>();
		}
		items.add(item);
	}
}
