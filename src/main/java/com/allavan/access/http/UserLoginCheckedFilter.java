package com.allavan.access.http;

import com.allavan.ext.access.http.HttpUrlHelper;
import com.allavan.system.utility.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The login check (Login-Filter of the HTTP access settings), listed in handler-web.xml. When a
 * login page is set, a request whose URL matches the included patterns (all when none is set) and
 * none of the excluded ones, and whose session holds no "userObject", is redirected to the login
 * page. Patterns are comma-separated, as in handler-web.xml.
 */
public class UserLoginCheckedFilter implements IWebInterceptor {

	private static boolean portal = false;

	private static String excludeUrls;

	private static String includeUrls;

	private static String errorPage;

	public static boolean isPortal() {
		return portal;
	}

	public static void setPortal(boolean portal) {
		UserLoginCheckedFilter.portal = portal;
	}

	public static void setExcludeUrls(String excludeUrls) {
		UserLoginCheckedFilter.excludeUrls = excludeUrls;
	}

	public static void setIncludeUrls(String includeUrls) {
		UserLoginCheckedFilter.includeUrls = includeUrls;
	}

	/**
	 * @param errorPage the login page, relative to the application
	 */
	public static void setErrorPage(String errorPage) {
		UserLoginCheckedFilter.errorPage = errorPage;
	}

	public void doIntercept(HttpServletRequest request, HttpServletResponse response, IWebInterceptorChain chain)
			throws IOException, ServletException {
		String page = errorPage == null ? "" : errorPage.trim();
		if (page.length() > 0) {
			if (!page.startsWith("/")) {
				page = "/" + page;
			}
			String url = HttpUrlHelper.getRequestUrl(request, response);
			HttpSession session = request.getSession(false);
			if (!url.equals(page) && matches(!StringUtil.isNotNullAndBlank(includeUrls) ? "/*" : includeUrls, url)
					&& !matches(excludeUrls, url) && (session == null || session.getAttribute("userObject") == null)) {
				response.sendRedirect(request.getContextPath() + page);
				return;
			}
		}
		chain.doIntercept(request, response);
	}

	private static boolean matches(String patterns, String url) {
		if (StringUtil.isNotNullAndBlank(patterns)) {
			for (String pattern : patterns.split(",")) {
				if (StringUtil.isNotNullAndBlank(pattern) && HttpUrlHelper.matchFiltersURL(pattern, url)) {
					return true;
				}
			}
		}
		return false;
	}
}
