/*
 * Starts the sample runtime through SampleRuntime with the HTTP console enabled, on a fresh copy
 * of the server home for each test. A test drives the runtime in one of three ways: JMX calls over
 * the admin port, reading the console page over the adaptor port, or editing config files in the
 * copy and restarting through RuntimeManager. replaceIn edits such a file in place, connect opens
 * an RMI JMX client the caller must close, console reads the console's root page and closedSoon
 * polls until a port stops accepting.
 */
package com.allavan.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.ext.runtime.core.RuntimeManager;
import com.allavan.ext.system.management.JmxServiceUrlHelper;
import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.management.ObjectNameFactory;

/**
 * Starts the runtime through the web start listener on a copy of the sample server home.
 */
public class RuntimeStartTest {

	/**
	 * True turns the HTTP console on, so adaptorPort is a real port instead of 0.
	 */
	@Rule
	public SampleRuntime sample = new SampleRuntime(true);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runtimeStopsAndStartsOverJmxWhileTheConnectorStaysUp() throws Exception {
		ObjectName runtime = ObjectNameFactory.buildObjectName("management", "sample", "RuntimeMBean");
		ObjectName dbinit = ObjectNameFactory.buildObjectName("management", "sample", "DatabaseInitializerMBean");
		JMXConnector client = connect();
		MBeanServerConnection connection = client.getMBeanServerConnection();
		assertTrue(connection.isRegistered(dbinit));
		assertTrue(connection.isRegistered(ObjectNameFactory.buildObjectName("management", "sample", "ServiceRegisterMBean")));
		assertTrue(console().contains("name=RuntimeMBean"));

		// Stopping over JMX unregisters application MBeans such as the database initializer, while
		// RuntimeMBean and the console stay up, so the same client connection can start it again.
		connection.invoke(runtime, "stop", null, null);
		assertFalse(connection.isRegistered(dbinit));
		assertTrue(connection.isRegistered(runtime));
		assertTrue(console().contains("name=RuntimeMBean"));
		// A second stop on a stopped runtime must not throw; the double start below checks the
		// same for start.
		connection.invoke(runtime, "stop", null, null);

		connection.invoke(runtime, "start", null, null);
		connection.invoke(runtime, "start", null, null);
		assertTrue(connection.isRegistered(dbinit));
		// The restarted database initializer must expose at least one option again.
		assertTrue(((Object[]) connection.getAttribute(dbinit, "Options")).length > 0);
		client.close();

		// Destroying the web context shuts the runtime down, and both the admin and the console
		// port must then stop accepting connections.
		sample.stop();
		assertTrue(closedSoon(sample.adminPort));
		assertTrue(closedSoon(sample.adaptorPort));
	}

	@Test
	public void applicationPathsOfTheListenersApplication() {
		ApplicationContext app = ApplicationContext.getInstance();
		File work = new File(sample.home, "working/sample");
		// Every application path is derived from working/sample under the copied home.
		assertEquals(work.getAbsolutePath(), app.getApplicationWorkPath());
		assertEquals(new File(work, "config/sys-config.xml").getAbsolutePath(), app.getApplicationSysConfigurationFile());
		assertEquals(new File(work, "config/user-config.xml").getAbsolutePath(), app.getApplicationUserConfigurationFile());
		assertEquals(new File(work, "config/user-local-config.xml").getAbsolutePath(),
				app.getApplicationUserLocalConfigurationFile());
		assertEquals(new File(work, "work/user").getAbsolutePath(), app.getApplicationUserWorkingPath());
		assertEquals("/sample", app.getWebContextPath());
		// The listener's context gets the war folder path without a trailing separator, so this
		// separator is added by ApplicationContext.
		assertTrue(app.getWarRealPath().endsWith(File.separator));
	}

	@Test
	public void engineSettingsOfTheConfigurationAndThroughJmx() throws Exception {
		ObjectName engine = ObjectNameFactory.buildObjectName("management", "sample", "FlowEngineManagerMBean");
		JMXConnector client = connect();
		MBeanServerConnection connection = client.getMBeanServerConnection();
		String defaultSource = new File(sample.home, "working/sample/pageflow_src").getAbsolutePath();
		// With no source path configured, the output path is the pageflow_src folder followed by a
		// ";" separator.
		assertEquals(defaultSource + ";", connection.getAttribute(engine, "OutputPath"));
		connection.setAttribute(engine, new Attribute("JavaEncoding", "GBK"));
		connection.setAttribute(engine, new Attribute("KeepJava", Boolean.TRUE));
		assertEquals("GBK", connection.getAttribute(engine, "JavaEncoding"));
		assertEquals(Boolean.TRUE, connection.getAttribute(engine, "KeepJava"));
		client.close();

		File source = tmp.newFolder("flows");
		File lib = tmp.newFile("user.jar");
		// Replaces the empty Runtime-Java-Build group in the user-local config with a source path
		// and a class path, which take effect only on the restart below.
		replaceIn("working/sample/config/user-local-config.xml", "<group name=\"Runtime-Java-Build\"/>",
				"<group name=\"Runtime-Java-Build\"><value key=\"Source-Path\">" + source.getPath()
						+ "</value><value key=\"Class-Path\">" + lib.getPath() + "</value></group>");
		RuntimeManager.stop();
		RuntimeManager.start();
		// Read through the in-process MBean server because the JMX client has already been closed.
		Object classPath = LocalMBeanServerFactory.getLocalMBeanServer().getAttribute(engine, "CompileClassPath");
		assertEquals(source.getPath() + ";", LocalMBeanServerFactory.getLocalMBeanServer().getAttribute(engine, "OutputPath"));
		// The user jar comes first in the compile class path, followed by ";" and possibly further
		// entries.
		assertTrue(((String) classPath).startsWith(lib.getPath() + ";"));
	}

	@Test
	public void nonNumericPageflowTimeoutFailsTheStart() throws Exception {
		// Stopped before editing so the next start reads the changed timeout.
		RuntimeManager.stop();
		replaceIn("working/sample/config/user-config.xml", "<value key=\"Timeout\">30<", "<value key=\"Timeout\">half<");
		try {
			RuntimeManager.start();
			fail();
		} catch (NumberFormatException e) {
			// The NumberFormatException escapes start, and its message names the bad value "half".
			assertTrue(e.getMessage().contains("half"));
		}
	}

	/**
	 * Replaces every occurrence; if text does not occur, the file is rewritten unchanged.
	 */
	private void replaceIn(String path, String text, String replacement) throws IOException {
		File file = new File(sample.home, path);
		FileUtils.writeStringToFile(file, FileUtils.readFileToString(file, "UTF-8").replace(text, replacement), "UTF-8");
	}

	private JMXConnector connect() throws IOException {
		// RMI service URL for the loopback admin port; each call opens a new connector.
		String url = JmxServiceUrlHelper.buildServiceUrl("rmi", "127.0.0.1", sample.adminPort, null);
		return JMXConnectorFactory.connect(new JMXServiceURL(url));
	}

	private String console() throws IOException {
		// Returns the whole root page of the console as text.
		InputStream in = new URL("http://127.0.0.1:" + sample.adaptorPort + "/").openStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	/** true once nothing accepts on the port; mx4j closes its socket on its own thread */
	private static boolean closedSoon(int port) throws InterruptedException {
		// Fifty attempts 100 ms apart give up after about five seconds; a successful connection
		// means the port is still open.
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("127.0.0.1", port).close();
			} catch (IOException e) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
