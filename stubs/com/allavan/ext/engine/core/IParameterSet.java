package com.allavan.ext.engine.core;

/**
 * Part of the logic-flow engine's stand-in: the input values of a flow, in the order of its parameters.
 */
public interface IParameterSet {

	Object[] getValues();
}
