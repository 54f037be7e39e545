package com.allavan.access.client.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.util.ArrayList;

/**
 * The handler class names of handler-access.xml, in file order.
 */
public class HandleAccessConfigModel implements IConfigModel {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> handle;

	public ArrayList<String> getHandle() {
		return handle;
	}

	public void setHandle(ArrayList<String> handle) {
		this.handle = handle;
	}
}
