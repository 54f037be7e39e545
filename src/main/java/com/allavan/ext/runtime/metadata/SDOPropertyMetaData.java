/*
 * Describes one property of an SDO type: its own type, whether it holds many values, and the type
 * that contains it, all fixed at construction.
 */
package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.ISDOPropertyMetaData;
import com.allavan.runtime.metadata.ISDOTypeMetaData;

/**
 * A property of an SDO type.
 */
public class SDOPropertyMetaData extends NamedMetaData implements ISDOPropertyMetaData {

	private static final long serialVersionUID = 1L;

	private ISDOTypeMetaData typeMetaData;

	private boolean many;

	private ISDOTypeMetaData containerTypeMetaData;

	public SDOPropertyMetaData(String name, ISDOTypeMetaData typeMetaData, boolean many,
			ISDOTypeMetaData containerTypeMetaData) {
		// The name goes through the inherited setter, so names and find in NamedMetaData see it.
		setName(name);
		this.typeMetaData = typeMetaData;
		this.many = many;
		this.containerTypeMetaData = containerTypeMetaData;
	}

	public ISDOTypeMetaData getTypeMetaData() {
		return typeMetaData;
	}

	public boolean isMany() {
		return many;
	}

	public ISDOTypeMetaData getContainerTypeMetaData() {
		return containerTypeMetaData;
	}
}
