/*
 * Converts between configuration modules and a list of named security settings, and holds the list
 * in force for lookup by name. toModel reads each group of the first module into an item named
 * after the group, decrypting "{3DES}"-prefixed passwords; toModule deletes all groups and writes
 * each item back, encrypting non-empty passwords. toLoad and toUnload set and clear a static model
 * that getSetting searches.
 */
package com.allavan.access.client.mbean;

import com.allavan.access.client.mbean.AccessSecuritySettingConfigModel.AccessSecuritySettingItem;
import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Group;
import com.allavan.infra.config.Configuration.Module;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.CryptoUtil;
import com.allavan.system.utility.StringUtil;

import java.util.List;
import java.util.Map;

public class AccessSecuritySettingConfigHandler extends
		AbstractConfigurationHandler<AccessSecuritySettingConfigModel> {
	private static final Logger logger = TraceLoggerFactory
			.getLogger(AccessSecuritySettingConfigHandler.class);

	private static final String PASSWORD_PREFIX = "{3DES}";

	/** the settings in force, kept by toLoad for the service side of the transport */
	private static AccessSecuritySettingConfigModel loaded;

	/**
	 * 
	 * @param configs
	 *            配置对象数组
	 */
	public AccessSecuritySettingConfigHandler(Configuration[] configs) {
		super(configs, AccessSecuritySettingConfigHandler.class);
	}

	/**
	 * 加载配置的操作
	 * 
	 * @param model
	 *            配置模型对象
	 */
	public void toLoad(AccessSecuritySettingConfigModel model) {
		// Static field: every instance shares the loaded model, and a later toLoad replaces it.
		loaded = model;
	}

	/**
	 * The loaded setting of the name, or null.
	 */
	public static AccessSecuritySettingItem getSetting(String name) {
		// The local copy keeps one model for the whole search even if toUnload runs meanwhile.
		AccessSecuritySettingConfigModel model = loaded;
		if (model != null && model.getItems() != null) {
			// Searches in list order, and the first item with an equal name wins; a null argument
			// never matches, because equals(null) is false.
			for (AccessSecuritySettingItem item : model.getItems()) {
				if (item.getName().equals(name)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 卸载配置的操作
	 */
	public void toUnload() {
		loaded = null;
	}

	public AccessSecuritySettingConfigModel toModel(Module[] modules) {
		if (modules != null && modules.length != 0) {
			boolean isNeedReSavePassword = false;
			Configuration.Module module = modules[0];
			Map<String, Group> groups = module.getGroups();
			AccessSecuritySettingConfigModel model = new AccessSecuritySettingConfigModel();
			for (Group group : groups.values()) {
				String name = group.getName();
				AccessSecuritySettingItem item = new AccessSecuritySettingItem();
				item.setName(name);

				item.setNeedAuthention(group
						.getConfigValue("needAuthention"));
				String password = group
						.getConfigValue("password");
				// Example: "{3DES}xyz" is stripped to "xyz" and decrypted, while a non-empty
				// "pass1" is kept as plain text and sets isNeedReSavePassword.
				if (password != null && password.length() > 0) {
					if (password.startsWith(PASSWORD_PREFIX)) {
						password = password.substring(PASSWORD_PREFIX.length());
						password = CryptoUtil.decrypt(password);
					} else {
						isNeedReSavePassword = true;
					}
				}
				item.setPassword(password);
				item.setUser(group.getConfigValue("user"));
				item.setIsAllowAnonymous(group.getConfigValue("isAllowAnonymous"));
				model.addItem(item);
			}
			// Saves once, after the loop, through the base class's doSave.
			if (isNeedReSavePassword) {
				this.doSave(model);
			}
			return model;
		}
		return null;

	}

	public void toModule(AccessSecuritySettingConfigModel model,
			Module[] modules) {
		long begin = System.currentTimeMillis();
		logger.debug("AccessSecuritySettingConfigHandler toModule begin.");

		Module module = modules[0];

		String[] groupNames = module.groupNames();
		// Groups are removed before writing, so a setting dropped from the list also disappears
		// from the module.
		for (String groupName : groupNames) {
			module.deleteGroup(groupName);
		}
		List<AccessSecuritySettingItem> items = model.getItems();
		for (AccessSecuritySettingItem item : items) {
			// needAuthention is tested with StringUtil.isNotNull, while the other fields use a
			// plain null check.
			if (StringUtil.isNotNull(item.getNeedAuthention())) {
				// Each item's name is used as its group name, the same name toModel took it from.
				module
						.setValue(item.getName(),
								"needAuthention", item.getNeedAuthention());
			}
			if (item.getUser() != null) {
				module.setValue(item.getName(), "user",
						item.getUser());
			}
			if (item.getPassword() != null) {
				String password = item.getPassword();
				// An empty password is written empty and without the prefix.
				if (password != null && password.length() > 0) {
					password = PASSWORD_PREFIX + CryptoUtil.encrypt(password);
				}
				module.setValue(item.getName(), "password",
						password);
			}
			
			if (item.getIsAllowAnonymous() != null) {
				module.setValue(item.getName(), "isAllowAnonymous",
						item.getIsAllowAnonymous());
			}
		}
		logger.debug("AccessSecuritySettingConfigHandler toModule end.("
				+ (System.currentTimeMillis() - begin) + ")");
	}
}
