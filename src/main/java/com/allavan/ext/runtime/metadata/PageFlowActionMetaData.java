/*
 * Holds one page-flow action's name, its parameters' types and its parameter names;
 * PageFlowMetaData finds actions by that name.
 */
package com.allavan.ext.runtime.metadata;

import com.allavan.runtime.metadata.IPageFlowActionMetaData;
import com.allavan.runtime.metadata.ITypeMetaData;

/**
 * An action of a page flow and its parameters.
 */
public class PageFlowActionMetaData extends NamedMetaData implements IPageFlowActionMetaData {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so an action with no parameters returns an empty array, not null. The setters
	 * keep the given arrays as they are.
	 */
	private ITypeMetaData[] parameterMetaDatas = new ITypeMetaData[0];

	private String[] parameterNames = new String[0];

	public ITypeMetaData[] getParameterMetaDatas() {
		return parameterMetaDatas;
	}

	public void setParameterMetaDatas(ITypeMetaData[] parameterMetaDatas) {
		this.parameterMetaDatas = parameterMetaDatas;
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public void setParameterNames(String[] parameterNames) {
		this.parameterNames = parameterNames;
	}
}
