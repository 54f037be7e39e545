package com.allavan.engine.stub;

import com.allavan.access.http.IProcessor;
import com.allavan.engine.core.IPageflowInstance;
import com.allavan.engine.core.impl.process.PageflowInstance;
import com.allavan.engine.core.impl.process.PageflowInstanceCache;
import com.allavan.ext.access.http.ExceptionObject;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the page-flow engine, which is not part of this project: it runs no page flow. Each
 * request to a page-flow URL (the suffixes handler-processor.xml gives it) puts a stateful instance
 * into PageflowInstanceCache, waiting when the request parameter "state" is "waiting", else running,
 * and answers the instance id.
 */
public class PageflowProcessor implements IProcessor {

	private String requestSuffix;

	public void setRequestSuffix(String requestSuffix) {
		this.requestSuffix = requestSuffix;
	}

	public String getRequestSuffix() {
		return requestSuffix;
	}

	public void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		Pageflow pageflow = new Pageflow(UUID.randomUUID().toString(), "waiting".equals(request.getParameter("state")));
		PageflowInstanceCache.getInstance().putJavaPageflowInstance(new PageflowInstance(pageflow));
		response.setContentType("text/plain");
		response.getWriter().print(pageflow.getInstanceId());
	}

	public void processException(HttpServletRequest request, HttpServletResponse response, ExceptionObject message)
			throws IOException, ServletException {
		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message.getMessage());
	}

	/** a page-flow instance that only holds its id and state */
	static class Pageflow implements IPageflowInstance {

		private static final long serialVersionUID = 1L;

		private String instanceId;

		private boolean waiting;

		Pageflow(String instanceId, boolean waiting) {
			this.instanceId = instanceId;
			this.waiting = waiting;
		}

		public String getInstanceId() {
			return instanceId;
		}

		public boolean isStatefulInstance() {
			return true;
		}

		public boolean isRunning() {
			return !waiting;
		}

		public boolean isWaiting() {
			return waiting;
		}
	}
}
