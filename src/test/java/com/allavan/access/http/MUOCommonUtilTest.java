/*
 * Checks that MUOCommonUtil runs a component method and a service method with the user object
 * found in an HTTP session. The session is a dynamic proxy backed by a map. The sample home is set
 * up in each test and released after it.
 */
package com.allavan.access.http;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.access.client.Calculator;
import com.allavan.access.client.ClientTestHome;
import com.allavan.data.datacontext.UserObject;

public class MUOCommonUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		ClientTestHome.release();
	}

	@Test
	public void componentAndServiceRunInTheSessionsContext() throws Throwable {
		ClientTestHome.use(tmp.newFolder("home"));
		// Calculator.userId reads u7 from the thread's MUO context, so the result proves the
		// session's user was bound during the call.
		UserObject user = new UserObject();
		user.setUniqueId("u7");
		HttpSession session = session();
		session.setAttribute("userObject", user);

		// A null argument array reaches the no-argument userId. The service call adds 1 and 2,
		// giving 3.
		assertEquals("u7", MUOCommonUtil.invokeBizWithMUO(Calculator.class.getName(), "userId", null, session)[0]);
		assertEquals(3, MUOCommonUtil.invokeServiceWithMUO(Calculator.class.getName(), "add", new Object[] { 1, 2 },
				session)[0]);
	}

	/** a session that only keeps attributes */
	private static HttpSession session() {
		// Only setAttribute and getAttribute are served. Every other session method returns null,
		// so a method with a primitive return type would throw if called.
		final Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpSession) Proxy.newProxyInstance(MUOCommonUtilTest.class.getClassLoader(),
				new Class[] { HttpSession.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("setAttribute")) {
							return attributes.put((String) args[0], args[1]);
						}
						return method.getName().equals("getAttribute") ? attributes.get(args[0]) : null;
					}
				});
	}
}
