package com.allavan.access.client;

import java.util.HashMap;
import java.util.Map;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.ext.engine.component.LogicFlow;

/**
 * A component for the stand-in of the logic-flow engine: its public methods are its operations and flows.
 */
public class Calculator implements ICalculator {

	public int add(int a, int b) {
		return a + b;
	}

	public String greet(String name) {
		return "hello " + name;
	}

	/** the user of the MUO bound to the thread */
	public String userId() {
		return DataContextManager.current().getMUODataContext().getUserObject().getUniqueId();
	}

	@LogicFlow(returns = { "text", "user" })
	public Map<String, Object> greetFlow(String name) {
		IUserObject user = DataContextManager.current().getMUODataContext().getUserObject();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("text", greet(name) + " of " + user.getUniqueId());
		data.put("user", user);
		return data;
	}
}
