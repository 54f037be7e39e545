/*
 * Builds a model of per-application channel settings from the groups of a configuration module and
 * writes such a model back to the module. toModel decrypts each password that carries the prefix;
 * toModule writes each non-empty password back prefixed and encrypted. When any stored password
 * lacks the prefix, toModel calls doSave with the new model. toLoad puts the model in a static
 * field that is shared by every instance and read by the static getChannel, and toUnload clears
 * that field.
 */
package com.allavan.access.client.mbean;

import com.allavan.access.client.mbean.AccessChannelSecurityConfigModel.AccessChannelSecurityItem;
import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.infra.config.Configuration.Group;
import com.allavan.infra.config.Configuration.Module;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.CryptoUtil;

import java.util.Map;

public class AccessChannelSecurityConfigHandler extends
		AbstractConfigurationHandler<AccessChannelSecurityConfigModel> {
	private static final Logger logger = TraceLoggerFactory
			.getLogger(AccessChannelSecurityConfigHandler.class);

	/**
	 * Marks a stored password as encrypted; toModel strips it before decrypting and toModule adds
	 * it after encrypting.
	 */
	private static final String PASSWORD_PREFIX = "{3DES}";

	/** the settings in force, kept by toLoad for the client transport */
	private static AccessChannelSecurityConfigModel loaded;

	/**
	 * 
	 * @param configs
	 *            配置对象数组
	 */
	public AccessChannelSecurityConfigHandler(Configuration[] configs) {
		super(configs, AccessChannelSecurityConfigHandler.class);
	}

	/**
	 * 
	 * @param fileLocations
	 *            配置文件路径
	 */
	public AccessChannelSecurityConfigHandler(String[] fileLocations) {
		super(fileLocations, AccessChannelSecurityConfigHandler.class);
	}

	/**
	 * 加载配置的操作
	 * 
	 * @param model
	 *            配置模型对象
	 */
	public void toLoad(AccessChannelSecurityConfigModel model) {
		// Keeps the model for the client transport (getChannel).
		if (logger.isDebugEnabled()) {
			logger.debug("AccessChannelSecurity config toLoad begin.");
		}
		long begin = System.currentTimeMillis();
		// Replaces any model kept earlier, so the last toLoad on any instance decides what
		// getChannel sees.
		loaded = model;
		if (logger.isDebugEnabled()) {
			long end = System.currentTimeMillis();
			logger.debug("AccessChannelSecurity config toLoad end.({0})",
					new Object[] { end - begin });
		}
	}

	/**
	 * The loaded channel to the application of a service name "app$service", or null.
	 */
	public static AccessChannelSecurityItem getChannel(String serviceName) {
		// The static field is read once into a local, so the null check and the loop use the same
		// model even if toUnload clears the field meanwhile.
		AccessChannelSecurityConfigModel model = loaded;
		if (serviceName != null && serviceName.indexOf('$') >= 0 && model != null && model.getItems() != null) {
			// Only the text before the first '$' is used: "crm$order$v2" gives "crm". A name with
			// no '$', or nothing loaded, gives null.
			String appName = serviceName.substring(0, serviceName.indexOf('$'));
			// Returns the first item in the map's value order whose appName matches, so if two
			// groups share an appName only one of them is found.
			for (AccessChannelSecurityItem item : model.getItems().values()) {
				if (item.getAppName() != null && item.getAppName().equals(appName)) {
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
		long begin = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug("AccessChannelSecurity config toUnload begin.");
		}
		// After this, getChannel returns null for every name until toLoad runs again.
		loaded = null;

		long end;
		if (logger.isDebugEnabled()) {
			end = System.currentTimeMillis();
			logger.debug("AccessChannelSecurity config  toUnload end.({0})",
					new Object[] { end - begin });
		}
	}

	public AccessChannelSecurityConfigModel toModel(Module[] modules) {
			// A null or empty array gives null; when there are several modules only the first is
			// read.
			if (modules != null && modules.length != 0) {
				boolean isNeedReSavePassword = false;
				Configuration.Module module = modules[0];
				Map<String, Group> groups = module.getGroups();
				AccessChannelSecurityConfigModel model = new AccessChannelSecurityConfigModel();
				// Makes one item per group, stored under the group's name, so the group names
				// become the map keys that toModule writes back.
				for (Group group : groups.values()) {
					String name = group.getName();
					AccessChannelSecurityItem item = new AccessChannelSecurityItem();
					item.setAppName(group
							.getConfigValue("appName"));
					item
							.setAuthenCredential(group
									.getConfigValue("authenCredential"));
					item
							.setAuthenLoginModule(group
									.getConfigValue("authenLoginModule"));
					item
							.setAuthenPrincipal(group.getConfigValue("authenPrincipal"));
					item.setIp(group.getConfigValue("ip"));
					item
							.setJndiName(group
									.getConfigValue("jndiName"));
					String password = group
							.getConfigValue("password");
					// A null or empty password is kept as it is and does not trigger a re-save.
					if (password != null && password.length() > 0) {
						if (password.startsWith(PASSWORD_PREFIX)) {
							// For "{3DES}abc" the six prefix characters are removed and "abc" is
							// passed to decrypt.
							password = password.substring(PASSWORD_PREFIX
									.length());
							password = CryptoUtil.decrypt(password);
						} else {
							// A non-empty password without the prefix is kept as plain text, and
							// the save after the loop runs.
							isNeedReSavePassword = true;
						}
					}
					item.setPassword(password);
					item.setPort(group.getConfigValue("port"));
					item
							.setProtocol(group
									.getConfigValue("protocol"));
					item
							.setProviderUrl(group
									.getConfigValue("providerUrl"));
					item
							.setUser(group.getConfigValue("user"));
					item
							.setWebContext(group
									.getConfigValue("webContext"));
					model.additem(name, item);
				}
				if (isNeedReSavePassword) {
					this.doSave(model);
				}
				return model;
			}
			return null;
	}

	public void toModule(AccessChannelSecurityConfigModel model,
			Module[] modules) {

		long begin = System.currentTimeMillis();
		logger.debug("AccessChannelSecurityConfigHandler toModule begin.");

		// The caller must pass at least one module; only the first one is written.
		Module module = modules[0];

		// Every existing group is deleted first, so groups whose names are no longer keys in the
		// model do not remain in the module.
		String[] groupNames = module.groupNames();
		for (String groupName : groupNames) {
			module.deleteGroup(groupName);
		}

		Map<String, AccessChannelSecurityItem> items = model.getItems();

		for (String groupName : items.keySet()) {
			AccessChannelSecurityItem item = items.get(groupName);
			// A null field writes no key at all, so toModel later reads that key as absent.
			if (item.getAppName() != null) {
				module.setValue(groupName, "appName",
						item.getAppName());
			}
			if (item.getAuthenCredential() != null) {
				module.setValue(groupName,
						"authenCredential", item
								.getAuthenCredential());
			}
			if (item.getAuthenLoginModule() != null) {
				module.setValue(groupName,
						"authenLoginModule", item
								.getAuthenLoginModule());
			}
			if (item.getAuthenPrincipal() != null) {
				module.setValue(groupName,
						"authenPrincipal", item
								.getAuthenPrincipal());
			}
			if (item.getIp() != null) {
				module.setValue(groupName, "ip", item
						.getIp());
			}
			if (item.getJndiName() != null) {
				module.setValue(groupName, "jndiName",
						item.getJndiName());
			}
			if (item.getPassword() != null) {
				String password = item.getPassword();
				// An empty password is written as an empty value without the prefix; "secret"
				// becomes "{3DES}" followed by encrypt("secret").
				if (password != null && password.length() > 0) {
					password = PASSWORD_PREFIX + CryptoUtil.encrypt(password);
				}
				module.setValue(groupName, "password",
						password);
			}
			if (item.getPort() != null) {
				module.setValue(groupName, "port", item
						.getPort());
			}
			if (item.getProtocol() != null) {
				module.setValue(groupName, "protocol",
						item.getProtocol());
			}
			if (item.getProviderUrl() != null) {
				module.setValue(groupName,
						"providerUrl", item
								.getProviderUrl());
			}
			if (item.getUser() != null) {
				module.setValue(groupName, "user", item
						.getUser());
			}
			if (item.getWebContext() != null) {
				module.setValue(groupName, "webContext",
						item.getWebContext());
			}
		}
		logger.debug("AccessChannelSecurityConfigHandler toModule end.("
				+ (System.currentTimeMillis() - begin) + ")");
	}
}
