/*
 * Resolves the HTTP session for an accessed resource lazily. The first getSession call looks in
 * the current data context's session map, then in the map context factory's session map, and
 * caches the first HttpSession it finds; setSession replaces or resets that cached value.
 */
package com.allavan.access.authorization;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.ISessionMap;
import com.allavan.ext.common.muo.MUODataContextHelper;
import com.allavan.ext.data.datacontext.IMapContextFactory;

import javax.servlet.http.HttpSession;

public abstract class HttpSessionResource implements IAccessedResource {

	private HttpSession session = null;

	public HttpSession getSession() {
		// The lookup repeats on every call while nothing is found, because a null result is never
		// cached.
		if (session == null) {
			ISessionMap sessionCtx = DataContextManager.current().getSessionCtx();
			if (sessionCtx != null && sessionCtx.getRootObject() instanceof HttpSession) {
				session = (HttpSession) sessionCtx.getRootObject();
			} else {
				IMapContextFactory mapContextFactory = MUODataContextHelper.getMapContextFactory();
				if (mapContextFactory != null) {
					sessionCtx = mapContextFactory.getSessionMap();
					if (sessionCtx != null && sessionCtx.getRootObject() instanceof HttpSession) {
						session = (HttpSession) sessionCtx.getRootObject();
					}
				}
			}
		}

		return session;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}
}
