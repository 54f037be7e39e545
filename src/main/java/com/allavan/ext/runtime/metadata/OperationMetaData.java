/*
 * Holds the parameter and return types of a named operation; BizMetaData extends it, and
 * ServiceMetaData lists operations through its interface.
 */
package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IOperationMetaData;
import com.allavan.runtime.metadata.ITypeMetaData;

/**
 * An operation: its parameter and return types.
 */
public class OperationMetaData extends NamedMetaData implements IOperationMetaData {

	private static final long serialVersionUID = 1L;

	/**
	 * Both type arrays start empty, not null, and the setters store the given array without
	 * copying.
	 */
	private ITypeMetaData[] parameterTypes = new ITypeMetaData[0];

	private ITypeMetaData[] returnTypes = new ITypeMetaData[0];

	public ITypeMetaData[] getParameterTypes() {
		return parameterTypes;
	}

	public void setParameterTypes(ITypeMetaData[] parameterTypes) {
		this.parameterTypes = parameterTypes;
	}

	public ITypeMetaData[] getReturnTypes() {
		return returnTypes;
	}

	public void setReturnTypes(ITypeMetaData[] returnTypes) {
		this.returnTypes = returnTypes;
	}
}
