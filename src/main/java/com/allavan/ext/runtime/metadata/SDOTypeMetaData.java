/*
 * Describes an SDO type by URI, short name and whether it is openable, with its properties and the
 * application that holds it. The lookup name is built once in the constructor, and
 * ApplicationMetaData.setSDOTypeMetaDatas sets the application.
 */
package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IApplicationMetaData;
import com.allavan.runtime.metadata.ISDOPropertyMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;

/**
 * An SDO type: its name is the URI and the short name joined by a dot.
 */
public class SDOTypeMetaData extends NamedMetaData implements ISDOTypeMetaData {

	private static final long serialVersionUID = 1L;

	private String uri;

	private String shortName;

	private boolean openable;

	private ISDOPropertyMetaData[] propertyMetaDatas = new ISDOPropertyMetaData[0];

	private IApplicationMetaData applicationMetaData;

	public SDOTypeMetaData(String uri, String shortName, boolean openable) {
		// A URI com.example and short name Order give the name com.example.Order. A later setName
		// changes only this name, not the URI or the short name.
		setName(uri + "." + shortName);
		this.uri = uri;
		this.shortName = shortName;
		this.openable = openable;
	}

	public String getURI() {
		return uri;
	}

	public String getShortName() {
		return shortName;
	}

	public boolean isOpenable() {
		return openable;
	}

	public ISDOPropertyMetaData[] getPropertyMetaDatas() {
		return propertyMetaDatas;
	}

	public void setPropertyMetaDatas(ISDOPropertyMetaData[] propertyMetaDatas) {
		this.propertyMetaDatas = propertyMetaDatas;
	}

	public String[] getPropertyNames() {
		return names(propertyMetaDatas);
	}

	public ISDOPropertyMetaData getPropertyMetaData(String propertyName) {
		// Matches the property's own name, not a full type name; no match gives null.
		return find(propertyMetaDatas, propertyName);
	}

	public IApplicationMetaData getApplicationMetaData() {
		return applicationMetaData;
	}

	public void setApplicationMetaData(IApplicationMetaData applicationMetaData) {
		this.applicationMetaData = applicationMetaData;
	}
}
