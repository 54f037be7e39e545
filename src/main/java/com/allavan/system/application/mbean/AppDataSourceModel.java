package com.allavan.system.application.mbean;

import java.io.Serializable;

/**
 * The data source an application is created with, instead of the default system data source:
 * a JNDI name, or a JDBC driver, URL and user.
 */
public class AppDataSourceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String dbType;

	private String jndiName;

	private String jdbcDriver;

	private String url;

	private String user;

	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getJdbcDriver() {
		return jdbcDriver;
	}

	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
