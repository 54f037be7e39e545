/*
 * Runs a logic flow through FlexInvoker with the client session given as plain maps, then checks
 * the returned values and the session it hands back.
 */
package com.allavan.access.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.allavan.data.datacontext.DataContextManager;

public class FlexInvokerTest {

	@Test
	public void flowRunsInTheClientSessionAndReturnsItsValuesByName() {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("uniqueId", "u1");
		Map<String, Object> session = new HashMap<String, Object>();
		session.put("userObject", user);

		// The target is the component's class name, the flow method and the .biz suffix. The
		// flow's returns order, text then user, gives data[0] and data[1].
		Map result = (Map) new FlexInvoker().invoke(session, Calculator.class.getName() + ".greetFlow.biz",
				new Object[] { "ann" });

		Object[] data = (Object[]) result.get("data");
		assertEquals("hello ann of u1", data[0]);
		assertEquals("u1", ((Map) data[1]).get("uniqueId"));
		assertEquals("u1", ((Map) ((Map) result.get("userSession")).get("userObject")).get("uniqueId"));
		// No MUO data context stays bound to the thread once the call has returned.
		assertNull(DataContextManager.current().getMUODataContext());
	}
}
