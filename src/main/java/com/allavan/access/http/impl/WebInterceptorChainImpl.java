package com.allavan.access.http.impl;

import com.allavan.access.http.IWebInterceptor;
import com.allavan.access.http.IWebInterceptorChain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs its interceptors in order, each calling doIntercept to go on. After the last one the
 * request goes on to the container's filter chain when there is one (the filter's chain); the
 * servlet's chain simply ends.
 */
public class WebInterceptorChainImpl implements IWebInterceptorChain {

	private List<IWebInterceptor> interceptors = new ArrayList<IWebInterceptor>();

	private int position = 0;

	private FilterChain filterChain;

	public void addInterceptor(IWebInterceptor interceptor) {
		interceptors.add(interceptor);
	}

	public void setFilterChain(FilterChain filterChain) {
		this.filterChain = filterChain;
	}

	public void doIntercept(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		if (position < interceptors.size()) {
			interceptors.get(position++).doIntercept(request, response, this);
		} else if (filterChain != null) {
			filterChain.doFilter(request, response);
		}
	}
}
