package com.allavan.ext.common.muo;

import com.allavan.common.muo.mbean.SessionManagerConfigModel;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.data.datacontext.ISessionMap;
import com.allavan.ext.data.datacontext.IMapContextFactory;
import com.allavan.ext.data.datacontext.http.MUODataContext;

import javax.servlet.http.HttpSession;

/**
 * Creates MUOs over sessions, binds them to the current thread and writes their changes back.
 */
public class MUODataContextHelper {

	private static final ThreadLocal<IMapContextFactory> BOUND = new ThreadLocal<IMapContextFactory>();

	private static SessionManagerConfigModel sessionManagerConfigModel = new SessionManagerConfigModel();

	public static SessionManagerConfigModel getSessionManagerConfigModel() {
		return sessionManagerConfigModel;
	}

	/**
	 * An MUO over the session's managed keys.
	 */
	public static IMUODataContext create(HttpSession session) {
		return new MUODataContext(sessionManagerConfigModel.getMuoItem().keys(), session);
	}

	/**
	 * Writes the changed managed keys back to the session; a null value removes the attribute.
	 */
	public static void flush(IMUODataContext muo, HttpSession session) {
		String[] keys = muo.getManagedKeys();
		boolean[] changed = muo.keysIsChanged();
		for (int i = 0; i < keys.length; i++) {
			if (changed[i]) {
				Object value = muo.get(keys[i]);
				if (value == null) {
					session.removeAttribute(keys[i]);
				} else {
					session.setAttribute(keys[i], value);
				}
				changed[i] = false;
			}
		}
	}

	/**
	 * Makes the MUO the current thread's one and returns the factory of its map contexts.
	 */
	public static IMapContextFactory bind(final IMUODataContext muo) {
		IMapContextFactory factory = new IMapContextFactory() {
			public ISessionMap getSessionMap() {
				return muo instanceof ISessionMap ? (ISessionMap) muo : null;
			}
		};
		BOUND.set(factory);
		DataContextManager.current().setMUODataContext(muo);
		return factory;
	}

	/**
	 * Releases the factory from the thread if it is the bound one; null is ignored.
	 */
	public static void unbind(IMapContextFactory factory) {
		if (factory != null && BOUND.get() == factory) {
			BOUND.remove();
		}
	}

	public static IMapContextFactory getMapContextFactory() {
		return BOUND.get();
	}
}
