package com.allavan.ext.engine.core;

/**
 * Part of the logic-flow engine's stand-in: the arguments of a Flex call are the flow's inputs in order.
 */
public class OperationHelper {

	public static IParameterSet createFlexParamSet(final Object[] params, String componentName, String flowName) {
		return new IParameterSet() {
			public Object[] getValues() {
				return params;
			}
		};
	}
}
