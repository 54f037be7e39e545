package com.allavan.ext.system.config;

import java.io.Serializable;

/**
 * One platform module of the options catalogue: a set of system contributions, named
 * "ModuleGroup.Module".
 */
public class Module implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupName;

	private String name;

	private String description;

	/** its package, a path under the server home, or null */
	private String ecd;

	public Module(String groupName, String name, String description, String ecd) {
		this.groupName = groupName;
		this.name = name;
		this.description = description;
		this.ecd = ecd;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getName() {
		return name;
	}

	public String getUniqueName() {
		return groupName == null ? name : groupName + "." + name;
	}

	/** the description in the catalogue's locale */
	public String getDescription() {
		return description;
	}

	public String getEcd() {
		return ecd;
	}

	public boolean equals(Object o) {
		return o instanceof Module && getUniqueName().equals(((Module) o).getUniqueName());
	}

	public int hashCode() {
		return getUniqueName().hashCode();
	}

	public String toString() {
		return getUniqueName();
	}
}
