/*
 * Checks MBeanServerAccessor.newProxyInstance against the local MBean server. For a registered
 * Sample the proxy returns its name and greeting. For a name with nothing registered, the call
 * fails at once with a ManagementRuntimeException whose cause is InstanceNotFoundException.
 */
package com.allavan.system.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.management.InstanceNotFoundException;

import org.junit.Test;

public class MBeanServerAccessorTest {

	@Test
	public void proxyCallsRegisteredMBean() throws Exception {
		// registerSample skips registration when this name is already registered in this JVM.
		ManagementTestSupport.registerSample("test:type=test,name=accessorSample");
		SampleMBean proxy = MBeanServerAccessor.newProxyInstance("test:type=test,name=accessorSample",
		    SampleMBean.class);
		assertEquals("sample", proxy.getName());
		assertEquals("hello y", proxy.greet("y"));
	}

	@Test
	public void proxyForUnregisteredMBeanFails() {
		try {
			MBeanServerAccessor.newProxyInstance("test:type=test,name=absent", SampleMBean.class);
			fail("proxy made for an unregistered MBean");
		} catch (ManagementRuntimeException e) {
			assertTrue(e.getCause() instanceof InstanceNotFoundException);
		}
	}
}
