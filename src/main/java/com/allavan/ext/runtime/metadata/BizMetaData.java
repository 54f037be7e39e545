/*
 * Adds the names of an operation's parameters and return values to its inherited types, plus a
 * link back to its contribution.
 */
package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IBizMetaData;
import com.allavan.runtime.metadata.IContributionMetaData;

/**
 * A biz logic component of a contribution, with the names of its parameters and return values.
 */
public class BizMetaData extends OperationMetaData implements IBizMetaData {

	private static final long serialVersionUID = 1L;

	/**
	 * Both name arrays start empty, so callers never see null before they are set.
	 */
	private String[] parameterNames = new String[0];

	private String[] returnNames = new String[0];

	/**
	 * Set by ContributionMetaData.setBizMetaDatas when this biz is put in a contribution's array;
	 * null until that call.
	 */
	private IContributionMetaData contributionMetaData;

	public String[] getParameterNames() {
		return parameterNames;
	}

	public void setParameterNames(String[] parameterNames) {
		this.parameterNames = parameterNames;
	}

	public String[] getReturnNames() {
		return returnNames;
	}

	public void setReturnNames(String[] returnNames) {
		this.returnNames = returnNames;
	}

	public IContributionMetaData getContributionMetaData() {
		return contributionMetaData;
	}

	public void setContributionMetaData(IContributionMetaData contributionMetaData) {
		this.contributionMetaData = contributionMetaData;
	}
}
