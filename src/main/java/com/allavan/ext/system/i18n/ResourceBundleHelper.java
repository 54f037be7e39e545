package com.allavan.ext.system.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.allavan.system.utility.StringUtil;

/**
 * Messages of the management runtime, from the Messages bundle beside this class.
 */
public class ResourceBundleHelper {

	private static final String BUNDLE = "com.allavan.ext.system.i18n.Messages";

	/**
	 * The message of the key, or the key itself when the bundle has none.
	 */
	public static String getMessage(String key) {
		return getMessage(key, null);
	}

	public static String getMessage(String key, Object[] params) {
		try {
			return StringUtil.format(ResourceBundle.getBundle(BUNDLE).getString(key), params);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
