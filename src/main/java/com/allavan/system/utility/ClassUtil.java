package com.allavan.system.utility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public class ClassUtil {

	/**
	 * Invokes the method whose parameters accept the args; a Class target means a static method of it.
	 */
	public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
		Class clazz = target instanceof Class ? (Class) target : target.getClass();
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
				return method.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + methodName);
	}

	/**
	 * Invokes the method with the given parameter types; a Class target means a static method of it.
	 */
	public static Object invokeMethod(Object target, String methodName, Class[] paramTypes, Object[] args)
			throws Exception {
		Class clazz = target instanceof Class ? (Class) target : target.getClass();
		Method method = clazz.getMethod(methodName, paramTypes);
		return method.invoke(target instanceof Class ? null : target, args);
	}

	/**
	 * The declared field of the class or of a superclass, private ones included.
	 */
	public static Field getField(Class clazz, String name) throws NoSuchFieldException {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(clazz.getName() + "." + name);
	}

	private static boolean accepts(Class[] types, Object[] args) {
		int count = args == null ? 0 : args.length;
		if (types.length != count) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class wrap(Class type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}
}
