package com.allavan.ext.engine.core;

/**
 * Part of the logic-flow engine's stand-in: a declared variable of a flow.
 */
public interface IVariable {

	String getName();
}
