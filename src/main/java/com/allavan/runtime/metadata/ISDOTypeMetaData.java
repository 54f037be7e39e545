/*
 * An SDO type identified by name and URI, with a short name and an openable flag. Its properties
 * are available as an array, as names or by lookup, and getApplicationMetaData links to the owning
 * application.
 */
package com.allavan.runtime.metadata;

public interface ISDOTypeMetaData extends IMetaData {

	public String getName();

	public String getURI();

	public String getShortName();

	public boolean isOpenable();

	public ISDOPropertyMetaData[] getPropertyMetaDatas();

	public String[] getPropertyNames();

	public ISDOPropertyMetaData getPropertyMetaData(String propertyName);
	
	public IApplicationMetaData getApplicationMetaData();
}
