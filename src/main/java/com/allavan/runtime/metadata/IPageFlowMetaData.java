/*
 * A page flow inside a contribution, with its actions available as an array, as names or by name
 * lookup, and a link back to the owning contribution.
 */
package com.allavan.runtime.metadata;

public interface IPageFlowMetaData extends IMetaData {
    public String getName();

    public IPageFlowActionMetaData[] getActionMetaDatas();

    public String[] getActionNames();

    public IPageFlowActionMetaData getActionMetaData(String actionName);

    public IContributionMetaData getContributionMetaData();
}
