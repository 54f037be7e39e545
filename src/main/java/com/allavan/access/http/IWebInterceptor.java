package com.allavan.access.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * 拦截器接口。
 * <p>
 * 
 */
public interface IWebInterceptor {

    /**
     * <p>
     * 执行拦截。<br>
     * 
     * @param request: HTTP请求对象
     * @param response: HTTP响应对象
     * @param chain: 拦截器链
     * @throws IOException: the IOException if exception occurs.
     * @throws ServletException: the ServletException if exception occurs.
     */
    public void doIntercept(HttpServletRequest request, HttpServletResponse response, IWebInterceptorChain chain)
            throws IOException, ServletException;
}
