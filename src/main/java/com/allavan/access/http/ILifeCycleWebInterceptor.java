package com.allavan.access.http;

/**
 * InterceptorFilter calls init when the filter starts and destroy when it shuts down.
 */
public interface ILifeCycleWebInterceptor extends IWebInterceptor {

    /**
     * <p>
     * 初始化该拦截器。
     * </p>
     */
    public void init();

    /**
     * <p>
     * 销毁该拦截器。
     * </p>
     */
    public void destroy();
}
