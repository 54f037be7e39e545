package com.allavan.engine.component;

/**
 * A business logic component: invokes one of its operations by name.
 */
public interface ILogicComponent {

	Object[] invoke(String operationName, Object[] params, String option) throws Throwable;
}
