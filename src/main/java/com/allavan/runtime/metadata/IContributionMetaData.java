/*
 * Describes one contribution: name, location, web context, version, display name and the names of
 * the contributions it requires. Its business components, page flows and services are each
 * available as an array, a list of names or a lookup by name. getApplicationMetaData links up to
 * the owning application. MetaDataHelper follows that link to decide which server and application
 * to query for these child lists.
 */
package com.allavan.runtime.metadata;

public interface IContributionMetaData extends IMetaData {
    public String getName();

    public String getLocation();

    public String getWebContext();

    public String getVersion();

    public String[] getRequiredContributionNames();
    
    public String getDisplayName();

    // ---------------------------------bizmetadata接口函数---------------------------
    public IBizMetaData[] getBizMetaDatas();

    public String[] getBizNames();

    public IBizMetaData getBizMetaData(String bizName);

    // ---------------------------------pageFlowmetadata接口函数---------------------------
    public IPageFlowMetaData[] getPageFlowMetaDatas();

    public String[] getPageFlowNames();

    public IPageFlowMetaData getPageFlowMetaData(String pageflowName);

    // ---------------------------------servicemetadata接口函数---------------------------
    public IServiceMetaData[] getServiceMetaDatas();

    public String[] getServiceNames();

    public IServiceMetaData getServiceMetaData(String serviceName);

    public IApplicationMetaData getApplicationMetaData();
}
