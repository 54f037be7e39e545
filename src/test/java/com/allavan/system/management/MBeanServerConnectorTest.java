/*
 * Checks MBeanServerConnector against MBeanServerFactory over RMI on the loopback address. One
 * test covers plain remote access, a shared connection that a second caller closes, a
 * caller-supplied class loader, and refusal once the connector stops. The others cover password
 * checking, including a password whose hash code matches, and a start that fails on a busy port
 * and is then retried.
 */
package com.allavan.system.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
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

	/**
	 * Builds a connector bound to the loopback address on the given port. Each test calls start
	 * and stop itself.
	 */
	private static MBeanServerConnector connector(int port) {
		MBeanServerConnector connector = new MBeanServerConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		return connector;
	}

	@Test
	public void remoteClientsReachLocalMBeansUntilStop() throws Exception {
		// The sample MBean must answer Name with "sample" and greet(s) with "hello " + s.
		ObjectName name = ManagementTestSupport.registerSample("test:type=test,name=connectorSample");
		int port = ManagementTestSupport.freePort();
		MBeanServerConnector connector = connector(port);
		connector.start();
		try {
			MBeanServerConnection mbs = MBeanServerFactory.getMBeanServer("127.0.0.1", port);
			assertEquals("sample", mbs.getAttribute(name, "Name"));
			// a second caller closing its connection leaves the shared connector open
			MBeanServerConnection shared = MBeanServerFactory.getMBeanServer("127.0.0.1", port);
			assertTrue(MBeanServerFactory.closeJmxMBeanServerConnection(shared));
			assertEquals("sample", mbs.getAttribute(name, "Name"));
			// The loader has no URLs and a null parent, so it sees only bootstrap classes. The
			// invoke still works because it passes only String values.
			ClassLoader other = new URLClassLoader(new URL[0], null);
			MBeanServerConnection mbs2 = MBeanServerFactory.getMBeanServer("127.0.0.1", port, other);
			assertEquals("hello x", mbs2.invoke(name, "greet", new Object[] { "x" },
			    new String[] { String.class.getName() }));
		} finally {
			connector.stop();
		}
		// After stop, a new connection attempt must fail with ManagementRuntimeException.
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
			// A logged-in client must see as many MBeans as the local server.
			assertEquals(MBeanServerFactory.getMBeanServer().getMBeanCount(), mbs.getMBeanCount());
			// After a good login has succeeded, a different password for the same user must still
			// be refused.
			try {
				// same hash code as "secret"
				MBeanServerFactory.getMBeanServer(url, "admin", "secrfU", null, null);
				fail("wrong password admitted through the cache");
			} catch (ManagementRuntimeException expected) {
			}
		} finally {
			connector.stop();
		}
	}

	@Test
	public void startFailedOnBusyPortCanBeRetried() throws Exception {
		// The thread holds the port and closes each accepted connection. It ends when busy.close()
		// makes accept throw IOException.
		final ServerSocket busy = new ServerSocket(ManagementTestSupport.freePort());
		new Thread() {
			public void run() {
				try {
					while (true) {
						busy.accept().close();
					}
				} catch (IOException closed) {
				}
			}
		}.start();
		try {
			connector(busy.getLocalPort()).start();
			fail("started on a busy port");
		} catch (ManagementRuntimeException expected) {
		} finally {
			busy.close();
		}
		// After the port is freed, a new connector on the same port must start. The failed attempt
		// therefore must leave nothing bound to it.
		MBeanServerConnector connector = connector(busy.getLocalPort());
		connector.start();
		connector.stop();
	}
}
