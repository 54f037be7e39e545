/*
 * Filter that prepares each request, runs it through the web interceptor chain and cleans up the
 * thread afterwards. On each request it sets the framework encoding and gives a portal session
 * without a user a virtual portal user. It binds a data context built from the session to the
 * current thread, passes the container's filter chain to the interceptor chain and runs it. It
 * then flushes the context back to the session and resets the thread's data context. init
 * registers one processor interceptor per request processor, then init and destroy call the
 * lifecycle methods of the manager's interceptors, which they read by reflection.
 */
package com.allavan.access.http;

import com.allavan.common.muo.VirtualUserObjectTypes;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.data.datacontext.UserObject;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.ClassUtil;
import com.allavan.access.http.impl.ProcessorWebInterceptor;
import com.allavan.access.http.impl.WebInterceptorChainImpl;
import com.allavan.access.http.impl.WebInterceptorConfig;
import com.allavan.ext.access.http.processor.MultipartResolver;
import com.allavan.ext.common.muo.CustomObjectProviderProvider;
import com.allavan.ext.common.muo.MUODataContextHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Access servlet的拦截器Filter。<br>
 * 
 */
public class InterceptorFilter implements Filter {

    private static final Logger logger = TraceLoggerFactory.getLogger(InterceptorFilter.class);

    /**
     * Each interceptor's failure is logged and skipped, so one failing destroy does not stop the
     * rest; the outer catch covers a missing field or a failed cast.
     */
    public void destroy() {

        try {
            // 找到所有拦截器并执行，标签：性能可优化
            Field field = ClassUtil.getField(WebInterceptorManager.class, INTERCEPTORS_FIELD);
            field.setAccessible(true);
            List<IWebInterceptor> interceptors = (List<IWebInterceptor>) field.get(WebInterceptorManager.INSTANCE);
            for (IWebInterceptor interceptor : interceptors) {
                if (interceptor instanceof ILifeCycleWebInterceptor) {
                    try {
                        // 执行销毁拦截器方法
                        ((ILifeCycleWebInterceptor) interceptor).destroy();
                    } catch (Throwable e) {
                        logger.error(e);
                    }
                }
            }
        } catch (Throwable e) {
            logger.error(e);
        }
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        // 设置框架系统编码
        request.setCharacterEncoding(MultipartResolver.getEncoding());

        // getSession() creates a session when none exists, so in portal mode a session is always
        // present below. The session id is stored as both session id and unique id of the virtual
        // user.
        if (UserLoginCheckedFilter.isPortal() && request.getSession().getAttribute("userObject") == null) {
            IUserObject userObject = CustomObjectProviderProvider.getProvider().getVirtualUserObject(
                    VirtualUserObjectTypes.PORTAL_USER);
            ((UserObject) userObject).setUserRemoteIP(request.getRemoteAddr());
            ((UserObject) userObject).setSessionId(request.getSession().getId());
            ((UserObject) userObject).setUniqueId(request.getSession().getId());
            request.getSession().setAttribute("userObject", userObject);
        }

        // Without portal mode there may be no session; then no session data context is bound to
        // the thread.
        HttpSession session = request.getSession(false);
        IMUODataContext muo = null;
        try {
            if (session != null) {
                muo = MUODataContextHelper.create(session);
                DataContextManager.current().setMUODataContext(muo);
            }
            IWebInterceptorChain chain = WebInterceptorManager.INSTANCE.createChain(request, response);
            ((WebInterceptorChainImpl) chain).setFilterChain(filterChain);
            chain.doIntercept(request, response);
        } catch (Throwable e) {
            // Nested ServletExceptions are unwrapped to their root cause, at most 10 levels. For
            // example, a ServletException wrapping a ServletException wrapping an IOException
            // gives the IOException, which is logged and thrown wrapped in a new ServletException.
            Throwable cause = e;
            int loopMax = 0;
            while (cause instanceof ServletException && loopMax++ < 10) {
                if (((ServletException) cause).getRootCause() != null) {
                    cause = ((ServletException) cause).getRootCause();
                } else {
                    break;
                }
            }
            logger.error(cause);

            // A ServletException with no root cause is rethrown unchanged.
            if (cause instanceof ServletException) {
                throw (ServletException) cause;
            } else {
                throw new ServletException(cause);
            }
        } finally {
            // Runs in finally, so the context is written back to the session even when the chain
            // failed.
            if (session != null && muo != null) {
                MUODataContextHelper.flush(muo, session);
            }

            // A request attribute "__keepStack" equal to the string "true" skips the reset and
            // leaves the thread's data context in place after this request.
            if (!"true".equals(request.getAttribute("__keepStack"))) {
                // 清空线程数据上下文
                DataContextManager.current().reset();
            }
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        this.init();
    }

    /**
     * Name of the WebInterceptorManager field that holds the interceptor list, read by reflection
     * in init and destroy.
     */
    private static final String INTERCEPTORS_FIELD = "interceptors";

    public void init() {
        logger.info("init InterceptorFilter.");

        // Each processor key serves as the URL pattern and as the suffix of the interceptor id;
        // sort index Integer.MAX_VALUE is the highest int value.
        Map<String, IProcessor> processors = RequstProcessors.INSTANCE.getAllProcessors();
        for (Map.Entry<String, IProcessor> entry : processors.entrySet()) {
            WebInterceptorConfig config = new WebInterceptorConfig();
            config.setFilterId("ProcessorInterceptor_" + entry.getKey());
            config.setSortIdx(Integer.MAX_VALUE);
            config.setPattern(entry.getKey());
            config.setClassName(ProcessorWebInterceptor.class.getName());

            WebInterceptorManager.INSTANCE.addInterceptorConfig(config);

            // Looks the interceptor up by the id just registered; when none is found, the
            // processor is not attached.
            ProcessorWebInterceptor interceptor = (ProcessorWebInterceptor) WebInterceptorManager.INSTANCE
                    .getInterceptor("ProcessorInterceptor_" + entry.getKey());
            if (interceptor != null) {
                interceptor.setProcessor(entry.getValue());
            }
        }

        // Runs after the registrations above, so any interceptor they put into the list gets its
        // init call too.
        try {
            // 找到所有拦截器并执行，标签：性能可优化
            Field field = ClassUtil.getField(WebInterceptorManager.class, INTERCEPTORS_FIELD);
            field.setAccessible(true);
            List<IWebInterceptor> interceptors = (List<IWebInterceptor>) field.get(WebInterceptorManager.INSTANCE);
            for (IWebInterceptor interceptor : interceptors) {
                if (interceptor instanceof ILifeCycleWebInterceptor) {
                    try {
                        // 执行初始化拦截器方法
                        ((ILifeCycleWebInterceptor) interceptor).init();
                    } catch (Throwable e) {
                        logger.error(e);
                    }
                }
            }
        } catch (Throwable e) {
            logger.error(e);
        }
    }
}
