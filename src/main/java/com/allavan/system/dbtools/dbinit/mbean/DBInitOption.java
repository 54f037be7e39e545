package com.allavan.system.dbtools.dbinit.mbean;

import java.io.Serializable;

/**
 * One database init option: a module of index.xml and whether it is required.
 */
public class DBInitOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private boolean required;

	public DBInitOption() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

}
