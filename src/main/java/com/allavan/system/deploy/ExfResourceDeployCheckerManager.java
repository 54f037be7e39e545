/*
 * Static registry of deploy checkers per application. Checkers are keyed first by application
 * name, then by the checker's runtime class, so registering a second checker of the same class for
 * an application replaces the first. listChecker copies the current checkers into a new array, in
 * HashMap iteration order rather than registration order.
 */
package com.allavan.system.deploy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * ExfResourceDeployerChecker 注册联接类
 * 
 *
 */
public class ExfResourceDeployCheckerManager {

	private static HashMap<String, HashMap<Class, IExfResourceDeployChecker>> checkers = new HashMap<String, HashMap<Class, IExfResourceDeployChecker>>(1);

	public static void registerChecker(String appName, IExfResourceDeployChecker checker) {
		HashMap<Class, IExfResourceDeployChecker> appCheckers = checkers.get(appName);
		if (appCheckers == null) {
			appCheckers = new HashMap<Class, IExfResourceDeployChecker>(3);
		}
		// The key is the instance's runtime class, which is why unregisterChecker takes a Class.
		appCheckers.put(checker.getClass(), checker);
		checkers.put(appName, appCheckers);
	}

	public static void unregisterChecker(String appName, Class checkerClass) {
		HashMap<Class, IExfResourceDeployChecker> appCheckers = checkers.get(appName);
		if (appCheckers == null) {
			return;
		}
		// An unknown application or class is a no-op. The application's map stays even when
		// emptied; hasCheckers then reports false.
		appCheckers.remove(checkerClass);
	}

	public static void clearAllCheckers(String appName){
	    checkers.remove(appName);
	}
	
	public static IExfResourceDeployChecker[] listChecker(String appName) {
		ArrayList<IExfResourceDeployChecker> list = new ArrayList<IExfResourceDeployChecker>();
		HashMap<Class, IExfResourceDeployChecker> appCheckers = checkers.get(appName);
		if (appCheckers == null) {
			// An unknown application gets an empty array, never null.
			return new IExfResourceDeployChecker[0];
		}
		for (Iterator<Class> it = appCheckers.keySet().iterator(); it.hasNext();) {
			Class clazz = it.next();
			IExfResourceDeployChecker checker = appCheckers.get(clazz);
			list.add(checker);
		}
		return list.toArray(new IExfResourceDeployChecker[0]);
	}

	/**
	 * True only when the application has at least one checker registered.
	 */
	public static boolean hasCheckers(String appName){
		if (checkers.isEmpty()) {
			return false;
		}

		HashMap<Class, IExfResourceDeployChecker> appCheckers = checkers.get(appName);
		if (appCheckers != null && appCheckers.size() > 0) {
			return true;
		}
		return false;
	}
}
