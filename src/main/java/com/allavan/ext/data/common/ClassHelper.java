package com.allavan.ext.data.common;

import java.util.Date;

/**
 * Class loading and type helpers.
 */
public class ClassHelper {

	/**
	 * The class by name from the context class loader or this one, or null when it cannot be loaded.
	 */
	public static Class<?> forName(String className) {
		try {
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		} catch (Throwable e) {
			try {
				return Class.forName(className);
			} catch (Throwable e1) {
				return null;
			}
		}
	}

	public static Object instantiateNewInstance(Class<?> clazz) throws Exception {
		return clazz.newInstance();
	}

	/**
	 * True for primitives, their wrappers, String, numbers and dates.
	 */
	public static boolean isBasicType(Class<?> clazz) {
		return clazz.isPrimitive() || clazz == String.class || clazz == Boolean.class || clazz == Character.class
				|| Number.class.isAssignableFrom(clazz) || Date.class.isAssignableFrom(clazz);
	}
}
