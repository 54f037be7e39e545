/*
 * Holds a page flow's actions and a link to its containing contribution, which
 * ContributionMetaData.setPageFlowMetaDatas fills in.
 */
package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IContributionMetaData;
import com.allavan.runtime.metadata.IPageFlowActionMetaData;
import com.allavan.runtime.metadata.IPageFlowMetaData;

/**
 * A page flow of a contribution and its actions.
 */
public class PageFlowMetaData extends NamedMetaData implements IPageFlowMetaData {

	private static final long serialVersionUID = 1L;

	private IPageFlowActionMetaData[] actionMetaDatas = new IPageFlowActionMetaData[0];

	private IContributionMetaData contributionMetaData;

	public IPageFlowActionMetaData[] getActionMetaDatas() {
		return actionMetaDatas;
	}

	public void setActionMetaDatas(IPageFlowActionMetaData[] actionMetaDatas) {
		// Unlike the contribution's setters, this one only stores the array and sets nothing on
		// the actions.
		this.actionMetaDatas = actionMetaDatas;
	}

	public String[] getActionNames() {
		return names(actionMetaDatas);
	}

	public IPageFlowActionMetaData getActionMetaData(String actionName) {
		// Returns the first action with that name, or null. Each action's name must be set, since
		// the comparison calls equals on it.
		return find(actionMetaDatas, actionName);
	}

	public IContributionMetaData getContributionMetaData() {
		return contributionMetaData;
	}

	public void setContributionMetaData(IContributionMetaData contributionMetaData) {
		this.contributionMetaData = contributionMetaData;
	}
}
