/*
 * Keeps a lowercase set of refused extensions and tests file names by their last extension.
 */
package com.allavan.access.http.impl.processor;

import java.util.HashSet;
import java.util.Set;

/**
 * The file types refused on upload (FileUpload/Exclude), given as extensions such as "exe,*.bat".
 */
public class UploadFileUtil {

	private static Set<String> excludeTypes = new HashSet<String>();

	public static void setExcludeType(String excludeType) {
		Set<String> types = new HashSet<String>();
		if (excludeType != null) {
			for (String type : excludeType.split("[,;\\s]+")) {
				// Strips one leading "*." or ".", so "*.BAT" becomes "bat".
				type = type.replaceFirst("^\\*?\\.", "").toLowerCase();
				if (type.length() > 0) {
					types.add(type);
				}
			}
		}
		// Swaps in the new set at once; null input clears all types.
		excludeTypes = types;
	}

	public static boolean isExcludeType(String fileName) {
		// A name without a dot is never refused.
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot >= 0 && excludeTypes.contains(fileName.substring(dot + 1).toLowerCase());
	}
}
