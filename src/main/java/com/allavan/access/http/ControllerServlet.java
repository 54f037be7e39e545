package com.allavan.access.http;

import com.allavan.common.muo.VirtualUserObjectTypes;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.data.datacontext.UserObject;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.access.http.impl.DispatchWebInterceptor;
import com.allavan.access.http.impl.WebInterceptorConfig;
import com.allavan.ext.common.muo.CustomObjectProviderProvider;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制器Servlet。<br>
 * 
 */
public class ControllerServlet extends HttpServlet {

    private static final long serialVersionUID = 5681741107209986310L;

    private static final Logger logger = TraceLoggerFactory.getLogger(ControllerServlet.class);

    public void init(ServletConfig servletConfig) throws ServletException {
        logger.info("init ControllerServlet.");

        WebInterceptorConfig config = new WebInterceptorConfig();
        config.setFilterId("DispatchWebInterceptor");
        config.setSortIdx(Integer.MAX_VALUE);
        config.setPattern("/*");
        config.setClassName(DispatchWebInterceptor.class.getName());

        WebInterceptorManager.INSTANCE.addInterceptorConfig(config);
    }

    /**
     * GET and POST take the same path through process.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        this.process(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        this.process(request, response);
    }

    private void process(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {

        // In portal mode, a session without a user object gets a virtual portal user. getSession()
        // creates the session if there is none. The user's remote IP is the client's address, as
        // in InterceptorFilter.
        if (UserLoginCheckedFilter.isPortal() && request.getSession().getAttribute("userObject") == null) {
            IUserObject userObject = CustomObjectProviderProvider.getProvider().getVirtualUserObject(
                    VirtualUserObjectTypes.PORTAL_USER);
            ((UserObject) userObject).setUserRemoteIP(request.getRemoteAddr());
            request.getSession().setAttribute("userObject", userObject);
        }

        // Any Throwable from the chain is logged and rethrown in a ServletException, so the client
        // gets an error status. The finally block resets the thread's data context so a later
        // request on the same thread starts without this request's data.
        try {
            IWebInterceptorChain chain = WebInterceptorManager.INSTANCE.createChain(request, response);
            chain.doIntercept(request, response);
        } catch (Throwable e) {
            logger.error(e);
            throw new ServletException(e);
        } finally {
            // 清空线程数据上下文
            DataContextManager.current().reset();
        }
    }
}
