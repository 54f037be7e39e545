package com.allavan.ext.common.muo;

import com.allavan.common.muo.VirtualUserObjectTypes;
import com.allavan.data.datacontext.IUserObject;

/**
 * Creates the project's custom session objects, such as the virtual user of a portal visitor.
 */
public interface ICustomObjectProvider {

	/**
	 * @return a new com.allavan.data.datacontext.UserObject of the given kind
	 */
	public IUserObject getVirtualUserObject(VirtualUserObjectTypes type);
}
