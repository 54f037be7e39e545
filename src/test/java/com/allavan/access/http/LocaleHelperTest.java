package com.allavan.access.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.ext.common.muo.MUODataContextHelper;
import com.allavan.system.exception.EOSRuntimeException;

/**
 * The locale of the session whose MUO is bound to the thread, as the front filter binds it.
 */
public class LocaleHelperTest {

	@After
	public void tearDown() {
		DataContextManager.current().reset();
	}

	@Test
	public void localeIsStoredInTheBoundSession() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		DataContextManager.current().setMUODataContext(MUODataContextHelper.create(session(attributes)));

		LocaleHelper.setLocale("zh_CN_WIN");

		Locale locale = new Locale("zh", "CN", "WIN");
		assertEquals(locale, attributes.get(LocaleHelper.LOCALE_ATTRIBUTE_NAME));
		assertEquals(locale, DataContextManager.current().getCurrentLocale());
	}

	@Test
	public void noSessionContextIsRefused() {
		try {
			LocaleHelper.setLocale(Locale.GERMAN);
			fail();
		} catch (EOSRuntimeException e) {
			assertTrue(e.getMessage().contains("No data context"));
		}
	}

	/** a session whose attributes live in the given map */
	static HttpSession session(final Map<String, Object> attributes) {
		return (HttpSession) Proxy.newProxyInstance(LocaleHelperTest.class.getClassLoader(),
				new Class[] { HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("setAttribute")) {
							attributes.put((String) args[0], args[1]);
						} else if (method.getName().equals("getAttribute")) {
							return attributes.get(args[0]);
						}
						return null;
					}
				});
	}
}
