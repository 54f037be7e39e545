/*
 * Joins an array with a separator through StringUtils.join; null items become empty text.
 */
package com.allavan.ext.system.helper;

import org.apache.commons.lang.StringUtils;

/**
 * String helpers.
 */
public class StringHelper {

	public static String joinStrings(String[] items, String separator) {
		return StringUtils.join(items, separator);
	}
}
