package com.allavan.runtime;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;

import javax.management.JMX;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.ext.system.management.JmxServiceUrlHelper;
import com.allavan.runtime.core.RuntimeStartListener;
import com.allavan.system.Constants;
import com.allavan.system.ServerContext;
import com.allavan.system.management.ObjectNameFactory;

/**
 * Starts the sample application on a copy of the sample server home (free admin port; HTTP
 * console on a free port, or none) through the web start listener, and stops it after the test.
 */
public class SampleRuntime extends ExternalResource {

	private final TemporaryFolder tmp = new TemporaryFolder();

	private final RuntimeStartListener listener = new RuntimeStartListener();

	private ServletContextEvent event;

	private JMXConnector client;

	public File home;

	public int adminPort;

	/** the HTTP console's port; 0: no console */
	public int adaptorPort;

	private final boolean console;

	public SampleRuntime() {
		this(false);
	}

	public SampleRuntime(boolean console) {
		this.console = console;
	}

	@Override
	protected void before() throws Throwable {
		tmp.create();
		home = tmp.newFolder("home");
		FileUtils.copyDirectory(new File("src/main/server-home"), home);
		adminPort = freePort();
		adaptorPort = console ? freePort() : 0;
		File config = new File(home, "config/config.xml");
		FileUtils.writeStringToFile(config, FileUtils.readFileToString(config, "UTF-8")
				.replaceAll("<adminPort>\\d*<", "<adminPort>" + adminPort + "<")
				.replaceAll("<httpAdaptorPort>\\d*<", "<httpAdaptorPort>" + adaptorPort + "<"), "UTF-8");
		System.setProperty(Constants.EMBEDDED_SERVER_HOME, home.getPath());
		event = new ServletContextEvent(servletContext("/sample", tmp.newFolder("war").getPath()));
		listener.contextInitialized(event);
	}

	@Override
	protected void after() {
		try {
			if (client != null) {
				client.close();
			}
		} catch (Exception e) {
			// the connector is going away anyway
		}
		stop();
		System.clearProperty(Constants.EMBEDDED_SERVER_HOME);
		EmbeddedSystemCache.getInstance().load(null);
		ServerContext.clear();
		tmp.delete();
	}

	/**
	 * Takes the web application away, as the container does: the runtime shuts down.
	 */
	public void stop() {
		listener.contextDestroyed(event);
	}

	/**
	 * @return a JMX client's proxy of the sample's MBean of that name.
	 */
	public <T> T mbean(String name, Class<T> type) throws Exception {
		if (client == null) {
			client = JMXConnectorFactory.connect(new JMXServiceURL(
					JmxServiceUrlHelper.buildServiceUrl("rmi", "127.0.0.1", adminPort, null)));
		}
		return JMX.newMBeanProxy(client.getMBeanServerConnection(),
				ObjectNameFactory.buildObjectName("management", "sample", name), type);
	}

	/**
	 * @return the directory of a sample contribution.
	 */
	public File contribution(String name) {
		return new File(home, "working/sample/work/user/" + name);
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
		return (ServletContext) Proxy.newProxyInstance(SampleRuntime.class.getClassLoader(),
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
