package com.allavan.ext.system.config;

import com.allavan.system.ServerContext;

import java.io.Serializable;

/**
 * What a support request names about this server: product, version and build, and the Java
 * runtime it runs on.
 */
public class SupportInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String product;

	private String version;

	private String buildNo;

	private String javaVersion;

	private SupportInfo() {
	}

	public static SupportInfo getInstance() {
		ServerContext ctx = ServerContext.getInstance();
		SupportInfo info = new SupportInfo();
		info.product = ctx.getProductFamily();
		info.version = ctx.getEosVersion();
		info.buildNo = ctx.getBuildNo();
		info.javaVersion = ctx.getJdkVersion();
		return info;
	}

	public String getProduct() {
		return product;
	}

	public String getVersion() {
		return version;
	}

	public String getBuildNo() {
		return buildNo;
	}

	public String getJavaVersion() {
		return javaVersion;
	}
}
