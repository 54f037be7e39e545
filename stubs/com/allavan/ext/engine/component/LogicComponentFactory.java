package com.allavan.ext.engine.component;

import com.allavan.engine.component.ILogicComponent;
import com.allavan.system.utility.ClassUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the logic-flow engine and SCA host, which this project does not hold: a component
 * (or service) is the Java class of its name, and an operation (or flow) is a public method of it,
 * run on a new instance; its result is the one element of the returned array.
 */
public class LogicComponentFactory {

	public static ILogicComponent create(String componentName) throws ClassNotFoundException {
		return new Component(Class.forName(componentName, true, Thread.currentThread().getContextClassLoader()));
	}

	/** public, as callers reach its invoke by reflection */
	public static class Component implements ILogicComponent {

		private final Class<?> clazz;

		Component(Class<?> clazz) {
			this.clazz = clazz;
		}

		public Object[] invoke(String operationName, Object[] params, String option) throws Throwable {
			try {
				return new Object[] { ClassUtil.invokeMethod(clazz.newInstance(), operationName, params) };
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		}
	}
}
