package com.allavan.system.utility;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * Replaces {0}, {1} ... with the params. Without params the text comes back unchanged.
	 */
	public static String format(String pattern, Object[] params) {
		if (pattern == null || params == null || params.length == 0) {
			return pattern;
		}
		String result = pattern;
		for (int i = 0; i < params.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return result;
	}

	/** True for null or "". */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/** True for a non-null, non-empty string. */
	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/** True for a non-null string that is not blank after trim. */
	public static boolean isNotNullAndBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
