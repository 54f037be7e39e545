/*
 * A plain serializable holder passed between a configuration handler and the running system; the
 * setters store any value, null included, without checking it.
 */
package com.allavan.access.authorization.mbean;

import com.allavan.common.config.mbean.IConfigModel;

/**
 * Class names of the access check and of the resource factory.
 */
public class AccessAuthorizationConfigModel implements IConfigModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Class name of the access check; nothing here loads or validates it.
	 */
	private String checkedHandlerClassName;

	private String resourceFactoryClassName;

	public String getCheckedHandlerClassName() {
		return checkedHandlerClassName;
	}

	public void setCheckedHandlerClassName(String checkedHandlerClassName) {
		this.checkedHandlerClassName = checkedHandlerClassName;
	}

	public String getResourceFactoryClassName() {
		return resourceFactoryClassName;
	}

	public void setResourceFactoryClassName(String resourceFactoryClassName) {
		this.resourceFactoryClassName = resourceFactoryClassName;
	}
}
