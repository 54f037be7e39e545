package com.allavan.access.http.impl;

import com.allavan.access.http.IWebInterceptor;
import com.allavan.access.http.IWebInterceptorChain;
import com.allavan.ext.access.http.processor.MultipartResolver;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The last interceptor of every chain: hands the request, its multipart upload resolved, on to its
 * target (the container's resource after the filter). A refused upload ends the request.
 */
public class DispatchWebInterceptor implements IWebInterceptor {

	/** Suspend/TimeOut of the HTTP access settings */
	public static int suspend = 10;

	public void doIntercept(HttpServletRequest request, HttpServletResponse response, IWebInterceptorChain chain)
			throws IOException, ServletException {
		HttpServletRequest resolved = MultipartResolver.resolve(request, response);
		if (resolved != null) {
			chain.doIntercept(resolved, response);
		}
	}
}
