package com.allavan.access.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * 拦截器逻辑链。<br>
 * 一个链中包含了多个 {@link IWebInterceptor 拦截器}.
 * 
 */
public interface IWebInterceptorChain {

    /**
     * <p>
     * 执行拦截器链的拦截方法。<br>
     * 
     * @param request - HTTP请求对象
     * @param response - HTTP响应对象
     * @throws IOException - the IOException if exception occurs.
     * @throws ServletException - the ServletException if exception occurs.
     */
    public void doIntercept(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException;
}
