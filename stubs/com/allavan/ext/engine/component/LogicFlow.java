package com.allavan.ext.engine.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Part of the logic-flow engine's stand-in: marks a public method as a logic flow and declares its
 * return variables, in order. The method returns its data context: a Map of variable name to value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogicFlow {

	String[] returns();
}
