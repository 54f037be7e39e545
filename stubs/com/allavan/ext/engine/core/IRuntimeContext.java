package com.allavan.ext.engine.core;

/**
 * Part of the logic-flow engine's stand-in: what a finished flow leaves; "data" is its data context.
 */
public interface IRuntimeContext {

	Object get(String name);
}
