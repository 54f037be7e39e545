package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IMetaData;

/**
 * Base of the named metadata classes, with the lookups by name over arrays of them.
 */
public abstract class NamedMetaData implements IMetaData {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	static String[] names(IMetaData[] items) {
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			names[i] = ((NamedMetaData) items[i]).getName();
		}
		return names;
	}

	static <T extends IMetaData> T find(T[] items, String name) {
		for (T item : items) {
			if (((NamedMetaData) item).getName().equals(name)) {
				return item;
			}
		}
		return null;
	}
}
