package com.allavan.ext.common.muo;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.ext.data.datacontext.IMapContextFactory;

import javax.servlet.http.HttpSession;

/**
 * Runs a callback with the MUO of a session bound to the current thread, then writes its changes
 * back to the session and restores the thread's previous MUO.
 */
public class MUOTemplate {

	public static Object execute(HttpSession session, MUOCallback callback) throws Throwable {
		IMUODataContext old = DataContextManager.current().getMUODataContext();
		IMUODataContext muo = MUODataContextHelper.create(session);
		IMapContextFactory factory = MUODataContextHelper.bind(muo);
		try {
			return callback.run();
		} finally {
			MUODataContextHelper.unbind(factory);
			MUODataContextHelper.flush(muo, session);
			DataContextManager.current().setMUODataContext(old);
		}
	}
}
