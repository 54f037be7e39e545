package com.allavan.ext.data.sdo;

/**
 * Null-safe conversions of SDO property values.
 */
public class DataUtil {

	/**
	 * Returns the text of the value, null for null.
	 */
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Returns the value as boolean, false for null; text is read as "true"/"false".
	 */
	public static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return value != null && Boolean.valueOf(value.toString().trim()).booleanValue();
	}

	/**
	 * Returns the value as int, 0 for null; text is parsed.
	 */
	public static int toInt(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}
}
