/*
 * Holds a service's operations and the contribution it belongs to, which
 * ContributionMetaData.setServiceMetaDatas sets.
 */
package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IOperationMetaData;
import com.allavan.runtime.metadata.IServiceMetaData;

/**
 * A service of a contribution and its operations.
 */
public class ServiceMetaData extends NamedMetaData implements IServiceMetaData {

	private static final long serialVersionUID = 1L;

	private IOperationMetaData[] operationMetaDatas = new IOperationMetaData[0];

	private IContributionMetaData contributionMetaData;

	public IOperationMetaData[] getOperationMetaDatas() {
		return operationMetaDatas;
	}

	public void setOperationMetaDatas(IOperationMetaData[] operationMetaDatas) {
		// Stores the array as given; nothing is set on the operations in return.
		this.operationMetaDatas = operationMetaDatas;
	}

	public String[] getOperationNames() {
		// Returns one name per operation, in array order, so duplicate names stay.
		return names(operationMetaDatas);
	}

	public IOperationMetaData getOperationMetaData(String operationName) {
		// The first operation whose name equals the argument wins; returns null when none does.
		return find(operationMetaDatas, operationName);
	}

	public IContributionMetaData getContributionMetaData() {
		return contributionMetaData;
	}

	public void setContributionMetaData(IContributionMetaData contributionMetaData) {
		this.contributionMetaData = contributionMetaData;
	}
}
