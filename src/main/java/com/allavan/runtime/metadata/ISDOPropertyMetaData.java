/*
 * One property of an SDO type: its name, its own type, whether it is many-valued and the type that
 * contains it.
 */
package com.allavan.runtime.metadata;

public interface ISDOPropertyMetaData extends IMetaData {

	public String getName();

	public ISDOTypeMetaData getTypeMetaData();

	public boolean isMany();

	public ISDOTypeMetaData getContainerTypeMetaData();
}
