/*
 * A server in the domain: name, IP, admin port, admin-server flag and group data, plus its
 * applications. MetaDataHelper compares the IP and admin port with the local server to choose
 * local or remote JMX access.
 */
package com.allavan.runtime.metadata;

public interface IServerMetaData extends IMetaData {
    public String getName();

    public String getIp();

    public boolean isAdminServer();

    public int getAdminPort();

    public String getGroupName();

    public boolean isGroup();

    public IApplicationMetaData[] getApplicationMetaDatas();

    public String[] getApplicationNames();

    public IApplicationMetaData getApplicationMetaData(String applicationName);
}
