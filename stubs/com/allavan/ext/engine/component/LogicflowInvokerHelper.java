package com.allavan.ext.engine.component;

import com.allavan.ext.engine.core.IParameterSet;
import com.allavan.ext.engine.core.IRuntimeContext;

/**
 * Part of the logic-flow engine's stand-in (see LogicComponentFactory): runs the flow, a public
 * method of the component's class, and hands back its data context under "data".
 */
public class LogicflowInvokerHelper {

	public static IRuntimeContext invokeLogicflow(IParameterSet params, String componentName, String flowName)
			throws Throwable {
		final Object data = LogicComponentFactory.create(componentName).invoke(flowName, params.getValues(), null)[0];
		return new IRuntimeContext() {
			public Object get(String name) {
				return "data".equals(name) ? data : null;
			}
		};
	}
}
