/*
 * Read-only view of one deployed application: its name, web context and status, and the server it
 * belongs to. Its contributions and SDO types can each be read as an array, as a list of names or
 * looked up by name. MetaDataHelper fills the contribution and SDO type arrays on the concrete
 * ApplicationMetaData.
 */
package com.allavan.runtime.metadata;

public interface IApplicationMetaData extends IMetaData{
    public String getName();

    public String getWebContext();
    
    public int getStatus();
    
    // ---------------------------------contributionmetadata接口函数---------------------------
    public IContributionMetaData[] getContributionMetaDatas();
    public String[] getContributionNames();
    public IContributionMetaData getContributionMetaData(String contributionName);
    
    // ---------------------------------sdotypemetadata接口函数---------------------------
    public ISDOTypeMetaData[] getSDOTypeMetaDatas();
    public String[] getSDOTypeNames();
    public String[] getSDOURIs();
    public ISDOTypeMetaData[] getSDOTypeMetaDatas(String uri);
	public ISDOTypeMetaData getSDOTypeMetaData(String typeName);
	
	public IServerMetaData getServerMetaData();
}
