package com.allavan.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.ext.runtime.core.RuntimeManager;
import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.ext.system.management.JmxServiceUrlHelper;
import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.RuntimeStartListener;
import com.allavan.system.Constants;
import com.allavan.system.ServerContext;
import com.allavan.system.management.ObjectNameFactory;

/**
 * Starts the runtime through the web start listener on a copy of the sample server home.
 */
public class RuntimeStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	private int adminPort;

	private int adaptorPort;

	private RuntimeStartListener listener = new RuntimeStartListener();

	private ServletContextEvent event;

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		FileUtils.copyDirectory(new File("src/main/server-home"), home);
		adminPort = freePort();
		adaptorPort = freePort();
		File config = new File(home, "config/config.xml");
		String xml = FileUtils.readFileToString(config, "UTF-8")
				.replaceAll("<adminPort>\\d*<", "<adminPort>" + adminPort + "<")
				.replaceAll("<httpAdaptorPort>\\d*<", "<httpAdaptorPort>" + adaptorPort + "<");
		FileUtils.writeStringToFile(config, xml, "UTF-8");
		System.setProperty(Constants.EMBEDDED_SERVER_HOME, home.getPath());
		event = new ServletContextEvent(servletContext("/sample", tmp.newFolder("war").getPath()));
		listener.contextInitialized(event);
	}

	@After
	public void tearDown() {
		listener.contextDestroyed(event);
		System.clearProperty(Constants.EMBEDDED_SERVER_HOME);
		EmbeddedSystemCache.getInstance().load(null);
		ServerContext.clear();
	}

	@Test
	public void jmxAndConsoleServeRuntimeUntilStopped() throws Exception {
		ObjectName runtime = ObjectNameFactory.buildObjectName("management", "sample", "RuntimeMBean");
		JMXConnector client = connect();
		assertTrue(client.getMBeanServerConnection().isRegistered(runtime));
		assertTrue(client.getMBeanServerConnection().isRegistered(
				ObjectNameFactory.buildObjectName("management", "sample", "DatabaseInitializerMBean")));
		assertTrue(client.getMBeanServerConnection().isRegistered(
				ObjectNameFactory.buildObjectName("management", "sample", "ServiceRegisterMBean")));
		assertTrue(console().contains("name=RuntimeMBean"));
		RuntimeManager.start();

		MBeanServerConnection connection = client.getMBeanServerConnection();
		connection.invoke(runtime, "stop", null, null);
		client.close();
		assertTrue(closedSoon(adminPort));
		assertTrue(closedSoon(adaptorPort));

		LocalMBeanServerFactory.getLocalMBeanServer().invoke(runtime, "start", null, null);
		client = connect();
		assertTrue(client.getMBeanServerConnection().isRegistered(runtime));
		client.close();
		assertTrue(console().contains("name=RuntimeMBean"));
	}

	@Test
	public void applicationPathsOfTheListenersApplication() {
		ApplicationContext app = ApplicationContext.getInstance();
		File work = new File(home, "working/sample");
		assertEquals(work.getAbsolutePath(), app.getApplicationWorkPath());
		assertEquals(new File(work, "config/sys-config.xml").getAbsolutePath(), app.getApplicationSysConfigurationFile());
		assertEquals(new File(work, "config/user-config.xml").getAbsolutePath(), app.getApplicationUserConfigurationFile());
		assertEquals(new File(work, "config/user-local-config.xml").getAbsolutePath(),
				app.getApplicationUserLocalConfigurationFile());
		assertEquals(new File(work, "work/user").getAbsolutePath(), app.getApplicationUserWorkingPath());
		assertEquals("/sample", app.getWebContextPath());
		assertTrue(app.getWarRealPath().endsWith(File.separator));
	}

	private JMXConnector connect() throws IOException {
		String url = JmxServiceUrlHelper.buildServiceUrl("rmi", "127.0.0.1", adminPort, null);
		return JMXConnectorFactory.connect(new JMXServiceURL(url));
	}

	private String console() throws IOException {
		InputStream in = new URL("http://127.0.0.1:" + adaptorPort + "/").openStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	/** true once nothing accepts on the port; mx4j closes its socket on its own thread */
	private static boolean closedSoon(int port) throws InterruptedException {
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

	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	private static ServletContext servletContext(final String contextPath, final String realPath) {
		return (ServletContext) Proxy.newProxyInstance(RuntimeStartTest.class.getClassLoader(),
				new Class[] { ServletContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getContextPath")) {
							return contextPath;
						}
						if (name.equals("getRealPath")) {
							return realPath;
						}
						return name.equals("getServerInfo") ? "jetty/9.4" : null;
					}
				});
	}
}
