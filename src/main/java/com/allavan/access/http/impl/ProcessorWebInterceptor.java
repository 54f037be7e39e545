package com.allavan.access.http.impl;

import com.allavan.access.http.IProcessor;
import com.allavan.access.http.IWebInterceptor;
import com.allavan.access.http.IWebInterceptorChain;
import com.allavan.ext.access.http.ExceptionObject;
import com.allavan.ext.access.http.HttpUrlHelper;
import com.allavan.ext.access.http.processor.MultipartResolver;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Ends the chain of a request whose URL has a processor's suffix: the processor handles it, and its
 * processException handles what process throws.
 */
public class ProcessorWebInterceptor implements IWebInterceptor {

	/** Suspend/TimeOut of the HTTP access settings */
	public static int suspend = 10;

	private IProcessor processor;

	public void setProcessor(IProcessor processor) {
		this.processor = processor;
	}

	public void doIntercept(HttpServletRequest request, HttpServletResponse response, IWebInterceptorChain chain)
			throws IOException, ServletException {
		if (processor == null) {
			chain.doIntercept(request, response);
			return;
		}
		HttpServletRequest resolved = MultipartResolver.resolve(request, response);
		if (resolved == null) {
			return;
		}
		try {
			processor.process(resolved, response);
		} catch (Exception e) {
			processor.processException(resolved, response,
					new ExceptionObject(e, HttpUrlHelper.getRequestUrl(request, response)));
		}
	}
}
