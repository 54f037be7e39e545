/*
 * An operation's name with its parameter and return types given as type-metadata arrays.
 */
package com.allavan.runtime.metadata;

public interface IOperationMetaData extends IMetaData {
	public String getName();

	public ITypeMetaData[] getParameterTypes();

	public ITypeMetaData[] getReturnTypes();
}
