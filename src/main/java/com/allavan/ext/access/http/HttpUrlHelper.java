package com.allavan.ext.access.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request paths and servlet-mapping style URL patterns.
 */
public class HttpUrlHelper {

	/**
	 * The request path within the application: servlet path plus path info.
	 */
	public static String getRequestUrl(HttpServletRequest request, HttpServletResponse response) {
		String path = request.getServletPath();
		String info = request.getPathInfo();
		return info == null ? path : path + info;
	}

	/**
	 * Matches "/*" (all), "/dir/*" (the dir and below), "*.ext" or ".ext" (suffix) and exact paths.
	 */
	public static boolean matchFiltersURL(String pattern, String url) {
		pattern = pattern.trim();
		if (pattern.equals("/*") || pattern.equals("*")) {
			return true;
		}
		if (pattern.endsWith("/*")) {
			String dir = pattern.substring(0, pattern.length() - 2);
			return url.equals(dir) || url.startsWith(dir + "/");
		}
		if (pattern.startsWith("*.")) {
			return url.endsWith(pattern.substring(1));
		}
		if (pattern.startsWith(".")) {
			return url.endsWith(pattern);
		}
		return url.equals(pattern);
	}
}
