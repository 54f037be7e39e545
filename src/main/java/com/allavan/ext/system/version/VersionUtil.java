package com.allavan.ext.system.version;

import com.allavan.system.Constants;

/**
 * Product family used when the version files name none.
 */
public class VersionUtil {

	private static VersionUtil instance = new VersionUtil();

	private VersionUtil() {
	}

	public static VersionUtil getInstance() {
		return instance;
	}

	public String getProductFamily() {
		return Constants.EOS_PRODUCT;
	}
}
