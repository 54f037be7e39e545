package com.allavan.access.http;

import com.allavan.ext.access.http.ExceptionObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 1、通过<code>setRequestSuffix</code>和<code>getRequestSuffix</code>这两个方法，将当前处理器和一个url的后缀关联。当接收到一个请求之后，
 * 系统会根据url的后缀，找到相应的处理器，然后执行它的<code>process</code>方法。<br>
 * 2、处理器必须具有一个无参数的构造函数，系统会根据构造函数实例化处理器。<br>
 * 
 */
public interface IProcessor {

    /**
     * <p>
     * 设置和当前处理器关联的后缀。
     * </p>
     * 
     * @param requestSuffix 后缀
     */
    public void setRequestSuffix(String requestSuffix);

    /**
     * <p>
     * 得到设置好的后缀。
     * </p>
     * 
     * @return 经过设置之后的后缀
     */
    public String getRequestSuffix();

    /**
     * <p>
     * 执行用户请求。<br>
     * </p>
     * 
     * @param request - HTTP请求对象
     * @param response - HTTP响应对象
     * @throws IOException - the IOException if exception occurs.
     * @throws ServletException - the ServletException if exception occurs.
     */
    public void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

    /**
     * <p>
     * 处理请求过程中的异常，将请求转发给相应的错误页面。<br>
     * </p>
     * 
     * @param request - HTTP请求对象
     * @param response - HTTP响应对象
     * @param message - 异常封装类
     * @throws IOException - the IOException if exception occurs.
     * @throws ServletException - the ServletException if exception occurs.
     */
    public void processException(HttpServletRequest request, HttpServletResponse response, ExceptionObject message)
            throws IOException, ServletException;
}
