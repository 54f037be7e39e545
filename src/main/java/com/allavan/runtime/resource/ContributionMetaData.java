package com.allavan.runtime.resource;

import java.io.File;
import java.io.Serializable;

/**
 * <p>
 * 契约（Contribution）是开发平台中资源的组织以及管理单位。<br>
 * 一个契约通常包含EOS定义的资源、第三方组件、属性文件等，它通常对应于一个文件目录。<br>
 * 契约内的资源具备最小可用的能力或功能集合。<br>
 * 一个契约通常具备如下的信息:<br>
 * 契约的标签、版本、网络上唯一的名称(通常为域名倒转)、部署包可用的绝对路径 、依赖的其他契约 、在IDE环境中提供的所属的工程名称，基路径等。
 */
public class ContributionMetaData implements Cloneable, Serializable {
	/**
	 * 契约标签。
	 */
	String label;
	/**
	 * 契约名称。
	 */
	String name;
	/**
	 * 契约版本。
	 */
	String version;
	/**
	 * 契约提供者。
	 */
	String vendor;
	/**
	 * 依赖的其他契约集合。
	 */
	String[] required = new String[0];
	/**
	 * 契约的运行时classpath。通常包括：系统依赖的classpath和模块依赖的classpath。
	 */
	String[] classPathes = new String[0];
	/**
	 * 契约所在模块的名称。
	 */
	String containingModule;
	/** 
	 * WEB工程的基路径(如果是WEB工程的话，否则为空)
	 */
	String basePath;
	/**
	 * WEB工程(如果是WEB工程的话，否则为空)的Context Path
	 */
	String webCtxPath;

	/**
	 * 契约所在本地路径。
	 */
	String contributionLocation;
	/**
	 * 契约多语种资源的一个公用前缀。
	 */
	String i18nPrefix;

	/**
	 * 获取契约标签。
	 * 
	 * @return 契约标签。
	 */

	public String getLabel() {
		return label;
	}

	/**
	 * 获取契约名称。
	 * 
	 * @return 契约名称。
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取版本号。
	 * 
	 * @return 版本号
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 获取契约的提供者。
	 * 
	 * @return 提供者名称。
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * 获取依赖的其他契约集合。
	 * 
	 * @return 契约名称集合。
	 * @see com.allavan.runtime.resource.ContributionMetaData#getName()
	 */
	public String[] getRequired() {
		// Starts as an empty array. It becomes null only through setRequired(String[]) with null.
		// The internal array is returned, so changes by the caller alter this object.
		return required;
	}

	/**
	 * 获取classpath。
	 * 
	 * @return classpath。
	 */
	public String[] getClassPathes() {
		// Starts as an empty array, and setClassPathes ignores null. The internal array is
		// returned without a copy.
		return classPathes;
	}

	/**
	 * 获取契约所属的模块名。
	 * 
	 * @return 模块名。
	 */
	public String getContainingModule() {
		return containingModule;
	}

	/**
	 * 获取基路径。
	 * 
	 * @return 基路径。
	 */
	public String getBasePath() {
		return basePath;
	}

	/**
	 * 获取项目引入路径。
	 * 
	 * @return 项目引入路径。
	 */
	public String getWebCtxPath() {
		return webCtxPath;
	}

	/**
	 * 获取契约所在本地路径。如果是在IDE工程下，则为工程根路径。
	 * 
	 * @return 契约所在本地路径。
	 */
	public String getContributionLocation() {
		return contributionLocation;
	}

	/**
	 * 获取构件路径。如果是在IDE工程下，则为工程根路径。
	 * 
	 * @return 构件的工程对应的路径。
	 */
	public File getContributionDirectory() {
		// new File(null) throws NullPointerException, so contributionLocation must be set before
		// this is called.
		return new File(this.getContributionLocation());
	}

	/**
	 * 设置契约标签。
	 * 
	 * @param label
	 *            契约标签。
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 设置契约名称。
	 * 
	 * @param name
	 *            契约名称。
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置依赖的其他契约索引。可设多个。
	 * 
	 * @param required
	 *            依赖的其他契约索引。
	 */
	public void setRequired(String[] required) {
		// The array is stored as given. null is accepted here, unlike setRequired(String).
		this.required = required;
	}

	/**
	 * 设置提供者。
	 * 
	 * @param vendor
	 *            提供者。
	 */
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	/**
	 * 设置版本号。
	 * 
	 * @param version
	 *            版本号。
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * 在 WEB 环境设置web 工程的 Context Path。
	 * 
	 * @param webCtxPath
	 *            WEB 的context Path。
	 */
	public void setWebCtxPath(String webCtxPath) {
		this.webCtxPath = webCtxPath;
	}

	/**
	 * @see com.allavan.runtime.resource.ContributionMetaData#setRequired
	 * @param string
	 *            依赖的其他契约索引。可为多个，以",",分格开。
	 */
	public void setRequired(String string) {
		// null leaves the previous value unchanged.
		if (null == string)
			return;
		// Splits on commas without trimming. "a,b" gives ["a","b"] and "a, b" gives ["a"," b"].
		// Trailing empties are dropped, so "a,," gives ["a"]. "" gives [""].
		this.required = string.split("\\,");
	}

	/**
	 * 设置运行时classpath。多个以","分隔
	 * 
	 * @param string
	 *            运行时classpath。
	 */
	public void setClassPathes(String string) {
		if (null == string)
			return;
		// Same split rules as setRequired(String). For example, "x.jar,y.jar" gives two entries.
		this.classPathes = string.split("\\,");
	}

	/**
	 * 设置契约所在的本地路径。
	 * 
	 * @param contributionLocation
	 *            契约所在的本地路径。
	 */
	public void setContributionLocation(String contributionLocation) {
		this.contributionLocation = contributionLocation;
	}

	/**
	 * 设置构件所属的模块。
	 * 
	 * @param containingModule
	 *            构件所属的模块。
	 */
	public void setContainingModule(String containingModule) {
		this.containingModule = containingModule;
	}

	/**
	 * 设置web的基路径。
	 * 
	 * @param basePath
	 *            WEB的基路径。
	 */
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * 得到i18n文件的前缀名。
	 * 
	 * @return i18n文件的前缀名。
	 */
	public String getI18nPrefix() {
		return i18nPrefix;
	}

	/**
	 * 设置i18n文件的前缀名。
	 * 
	 * @param prefix
	 *            i18n文件的前缀名。
	 */
	public void setI18nPrefix(String prefix) {
		this.i18nPrefix = prefix;
	}
}
