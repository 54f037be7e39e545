/*
 * Starts an MBeanServerConnector on a free loopback port and reaches the local MBean server
 * through MBeanServerFactory connections. The first test reads an attribute of the Sample MBean
 * and invokes it, once through a separate class loader, then shows that a new connection fails
 * after stop. The second sets a user name and password on the connector and checks that a wrong
 * password is refused while the right one connects.
 */
package com.allavan.system.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URL;
import java.net.URLClassLoader;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

import com.allavan.ext.system.management.JmxServiceUrlHelper;

public class MBeanServerConnectorTest {

	@BeforeClass
	public static void loopbackStubs() {
		// exported RMI stubs name the loopback address
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	}

	private static MBeanServerConnector connector(int port) {
		MBeanServerConnector connector = new MBeanServerConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		return connector;
	}

	@Test
	public void remoteClientsReachLocalMBeansUntilStop() throws Exception {
		ObjectName name = ManagementTestSupport.registerSample("test:type=test,name=connectorSample");
		int port = ManagementTestSupport.freePort();
		MBeanServerConnector connector = connector(port);
		connector.start();
		try {
			MBeanServerConnection mbs = MBeanServerFactory.getMBeanServer("127.0.0.1", port);
			assertEquals("sample", mbs.getAttribute(name, "Name"));
			// This class loader has no URLs and a null parent, so the three-argument factory call
			// runs with a loader unrelated to the test's own.
			ClassLoader other = new URLClassLoader(new URL[0], null);
			MBeanServerConnection mbs2 = MBeanServerFactory.getMBeanServer("127.0.0.1", port, other);
			assertEquals("hello x", mbs2.invoke(name, "greet", new Object[] { "x" },
			    new String[] { String.class.getName() }));
		} finally {
			connector.stop();
		}
		try {
			MBeanServerFactory.getMBeanServer("127.0.0.1", port);
			fail("connected to a stopped connector");
		} catch (ManagementRuntimeException expected) {
		}
	}

	@Test
	public void userNameConnectorChecksPassword() throws Exception {
		int port = ManagementTestSupport.freePort();
		MBeanServerConnector connector = connector(port);
		connector.setUserName("admin");
		connector.setPassword("secret");
		connector.start();
		try {
			String url = JmxServiceUrlHelper.buildServiceUrl("rmi", "127.0.0.1", port, null);
			try {
				MBeanServerFactory.getMBeanServer(url, "admin", "wrong", null, null);
				fail("wrong password admitted");
			} catch (ManagementRuntimeException expected) {
			}
			MBeanServerConnection mbs = MBeanServerFactory.getMBeanServer(url, "admin", "secret", null, null);
			// Equal MBean counts show that the password-protected connection reaches this JVM's
			// own MBean server.
			assertEquals(MBeanServerFactory.getMBeanServer().getMBeanCount(), mbs.getMBeanCount());
		} finally {
			connector.stop();
		}
	}
}
