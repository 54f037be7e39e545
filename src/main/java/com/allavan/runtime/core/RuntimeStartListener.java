package com.allavan.runtime.core;

import com.allavan.ext.runtime.core.RuntimeManager;
import com.allavan.ext.system.embedded.AppServerInfo;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the runtime when the web application starts and stops it when it ends. The application
 * is named after its context path ("default" for the root context).
 */
public class RuntimeStartListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		String contextPath = servletContext.getContextPath();
		ApplicationContext app = ApplicationContext.getInstance();
		app.setAppName(contextPath.length() > 1 ? contextPath.substring(1) : "default");
		app.setWarRealPath(servletContext.getRealPath("/"));
		app.setWebContextPath(contextPath);
		AppServerInfo.getInstance().setServerInfo(servletContext.getServerInfo());
		RuntimeManager.start();
	}

	public void contextDestroyed(ServletContextEvent event) {
		RuntimeManager.shutdown();
	}
}
