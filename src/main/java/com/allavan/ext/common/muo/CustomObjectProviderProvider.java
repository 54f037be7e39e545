package com.allavan.ext.common.muo;

import com.allavan.common.muo.VirtualUserObjectTypes;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.data.datacontext.UserObject;

/**
 * Holds the installed custom-object provider; by default virtual users are plain UserObjects.
 */
public class CustomObjectProviderProvider {

	private static final ICustomObjectProvider provider = new ICustomObjectProvider() {
		public IUserObject getVirtualUserObject(VirtualUserObjectTypes type) {
			return new UserObject();
		}
	};

	public static ICustomObjectProvider getProvider() {
		return provider;
	}
}
