package com.allavan.system;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.io.FileUtils;

import com.allavan.ext.runtime.core.RuntimeManager;
import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.ext.system.management.JmxServiceUrlHelper;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.application.mbean.ApplicationMBean;
import com.allavan.system.domain.mbean.DomainMBean;
import com.allavan.system.server.mbean.ServerModel;

/**
 * Server instances for the domain tests: one in the test's JVM, others in child JVMs, each on a
 * copy of the sample server home with free ports.
 */
public class TestServers {

	/** a copy of the sample home: an admin server when managedName is null */
	public static File newHome(File dir, int adminPort, String managedName, int adminServerPort) throws IOException {
		FileUtils.copyDirectory(new File("src/main/server-home"), dir);
		File config = new File(dir, "config/config.xml");
		String xml = FileUtils.readFileToString(config, "UTF-8")
				.replaceAll("<adminPort>\\d*<", "<adminPort>" + adminPort + "<")
				.replaceAll("<httpAdaptorPort>\\d*<", "<httpAdaptorPort>0<");
		if (managedName != null) {
			xml = xml.replaceAll("<managedServerName><", "<managedServerName>" + managedName + "<")
					.replaceAll("<adminServerIP><", "<adminServerIP>127.0.0.1<")
					.replaceAll("<adminServerPort><", "<adminServerPort>" + adminServerPort + "<");
		}
		FileUtils.writeStringToFile(config, xml, "UTF-8");
		return dir;
	}

	/** starts the runtime of application "sample" on that home in this JVM */
	public static void startHere(File home) {
		System.setProperty(Constants.EMBEDDED_SERVER_HOME, home.getPath());
		ApplicationContext app = ApplicationContext.getInstance();
		app.setAppName("sample");
		app.setWarRealPath(home.getPath() + File.separator);
		app.setWebContextPath("/sample");
		RuntimeManager.start();
	}

	public static void stopHere() {
		RuntimeManager.shutdown();
		System.clearProperty(Constants.EMBEDDED_SERVER_HOME);
		EmbeddedSystemCache.getInstance().load(null);
		ServerContext.clear();
	}

	/** a server in a child JVM; it has started when its admin port answers */
	public static Process startProcess(File home, final int adminPort) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				TestServers.class.getName(), home.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(home, "out.log")).start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				new Socket("127.0.0.1", adminPort).close();
				return true;
			}
		}, 60);
		return process;
	}

	/** a server of the domain on this machine, of application server type "other" */
	public static ServerModel serverModel(String name, int adminPort) {
		ServerModel model = new ServerModel(name);
		model.setIp("127.0.0.1");
		model.setAdminPort(adminPort);
		model.setType("other");
		return model;
	}

	/** a server of the domain in a child JVM on a new home in dir, once the admin sees it active */
	public static Process startMember(File dir, final String name, int port, int adminServerPort,
			final DomainMBean domain) throws Exception {
		Process process = startProcess(newHome(dir, port, name, adminServerPort), port);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return domain.findServer(name).isActive();
			}
		}, 30));
		return process;
	}

	public static void main(String[] args) throws Exception {
		startHere(new File(args[0]));
		while (System.in.read() >= 0) {
		}
		System.exit(0);
	}

	public static MBeanServerConnection connect(int port) throws IOException {
		String url = JmxServiceUrlHelper.buildServiceUrl("rmi", "127.0.0.1", port, null);
		return JMXConnectorFactory.connect(new JMXServiceURL(url)).getMBeanServerConnection();
	}

	/** true once the condition holds, false after that many seconds */
	public static boolean waitFor(Callable<Boolean> condition, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** true once the application's started flag is the given one, within 30 s */
	public static boolean started(final ApplicationMBean app, final boolean started) throws InterruptedException {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.isStarted() == started;
			}
		}, 30);
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}
}
