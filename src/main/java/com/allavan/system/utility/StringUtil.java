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
		// one pass, so a param that holds "{1}" is not replaced again
		StringBuilder result = new StringBuilder();
		int from = 0;
		for (int open = pattern.indexOf('{'); open >= 0; open = pattern.indexOf('{', open + 1)) {
			int close = pattern.indexOf('}', open);
			if (close < 0) {
				break;
			}
			String index = pattern.substring(open + 1, close);
			if (index.matches("\\d{1,9}") && Integer.parseInt(index) < params.length) {
				result.append(pattern, from, open).append(params[Integer.parseInt(index)]);
				from = close + 1;
				open = close;
			}
		}
		return result.append(pattern.substring(from)).toString();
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
