/*
 * A service inside a contribution, with its operations available as an array, as names or by name
 * lookup, and a link back to the contribution.
 */
package com.allavan.runtime.metadata;

public interface IServiceMetaData extends IMetaData {
	public String getName();

	public IOperationMetaData[] getOperationMetaDatas();

	public String[] getOperationNames();

	public IOperationMetaData getOperationMetaData(String operationName);

	public IContributionMetaData getContributionMetaData();
}
