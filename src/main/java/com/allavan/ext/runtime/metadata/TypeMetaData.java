package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.ITypeMetaData;

/**
 * The type of a parameter or return value: a Java class or an SDO entity, or an array of it.
 */
public class TypeMetaData implements ITypeMetaData {

	private static final long serialVersionUID = 1L;

	private String javaClassName;

	private String entityName;

	private boolean array;

	/**
	 * @param javaClassName the Java class, or null for an SDO entity
	 * @param entityName the SDO entity's name, used when javaClassName is null
	 */
	public TypeMetaData(String javaClassName, String entityName, boolean array) {
		this.javaClassName = javaClassName;
		this.entityName = javaClassName == null ? entityName : null;
		this.array = array;
	}

	public TypeMode getMode() {
		return javaClassName == null ? TypeMode.sdo : TypeMode.java;
	}

	public String getJavaClassName() {
		return javaClassName;
	}

	public String getEntityName() {
		return entityName;
	}

	public boolean isArray() {
		return array;
	}
}
