package com.allavan.system;

import java.io.Serializable;

/**
 * A deployment target: a server or a group of the domain, with its application server's type
 * (tomcat, jboss, weblogic, websphere or other) and version.
 */
public abstract class TargetEnv implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private boolean group;

	private String type;

	private String version;

	public TargetEnv() {
	}

	public TargetEnv(String name, boolean isGroup) {
		this.name = name;
		this.group = isGroup;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isGroup() {
		return group;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String toString() {
		return name;
	}
}
