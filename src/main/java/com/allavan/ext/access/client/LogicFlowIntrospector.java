package com.allavan.ext.access.client;

import com.allavan.ext.data.common.ClassHelper;
import com.allavan.ext.engine.component.LogicFlow;
import com.allavan.ext.engine.core.IVariable;

import java.lang.reflect.Method;

/**
 * Reads the declared variables of a logic flow: the flow method of the component's class, marked
 * with LogicFlow.
 */
public class LogicFlowIntrospector {

	/**
	 * The flow's return variables, in their declared order.
	 */
	public IVariable[] getReturnParams(String componentName, String flowName) {
		Class<?> clazz = ClassHelper.forName(componentName);
		if (clazz == null) {
			throw new IllegalArgumentException("Component '" + componentName + "' is not found");
		}
		for (Method method : clazz.getMethods()) {
			LogicFlow flow = method.getAnnotation(LogicFlow.class);
			if (flow != null && method.getName().equals(flowName)) {
				IVariable[] vars = new IVariable[flow.returns().length];
				for (int i = 0; i < vars.length; i++) {
					final String name = flow.returns()[i];
					vars[i] = new IVariable() {
						public String getName() {
							return name;
						}
					};
				}
				return vars;
			}
		}
		throw new IllegalArgumentException("Logic flow '" + componentName + "." + flowName + "' is not found");
	}
}
