/*
 * Tests ServiceContext lookups against a Jetty server on a free loopback port that hosts
 * ServiceServlet under /sample. startServer builds a fresh server before each test. stopServer
 * stops it, clears ServiceContext's static service file by reflection and releases ClientTestHome,
 * so the next test starts with no service file and no home. The tests cover four cases: services
 * listed in an XML service file, a remote registry reached through that server, a registry fault,
 * and access-channel settings that supply an address and credentials.
 */
package com.allavan.access.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.access.client.exception.ServiceNotFoundException;
import com.allavan.access.client.exception.UserAuthorityException;
import com.allavan.access.client.mbean.AccessChannelSecurityConfigHandler;
import com.allavan.access.client.mbean.AccessSecuritySettingConfigHandler;
import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.access.client.mbean.ServiceRegister;
import com.allavan.ext.access.client.ServiceClient;
import com.allavan.ext.access.client.ServiceEndpointsConfig;
import com.allavan.ext.access.client.ServiceRegistryForXml;
import com.allavan.ext.access.client.ServiceServlet;
import com.allavan.ext.sca.host.IServiceInvoker;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;

/**
 * Service proxies; a Jetty server with the ServiceServlet under /sample stands for another server.
 */
public class ServiceContextTest {

	/**
	 * The part before "$" is the application name; the channel test uses "other$" to match the
	 * channel whose appName is "other".
	 */
	private static final String CALC = "sample$" + Calculator.class.getName();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Server server;

	private String port;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is read back from the first
		// connector only after start() has bound it.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/sample");
		context.addServlet(ServiceServlet.class, ServiceClient.SERVICE_PATH);
		server.setHandler(context);
		server.start();
		port = String.valueOf(((ServerConnector) server.getConnectors()[0]).getLocalPort());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// Without this reset, the file installed by one test would stay in the static field and be
		// seen by every later ServiceContext in the VM.
		useServiceFile(null);
		ClientTestHome.release();
	}

	/** the service file that ServiceContext reads once per VM */
	private static void useServiceFile(ServiceEndpointsConfig config) throws Exception {
		// The field is static, so set() takes null as its target object.
		Field field = ServiceContext.class.getDeclaredField("servicesConfig");
		field.setAccessible(true);
		field.set(null, config);
	}

	@Test
	public void servicesOfTheServiceFileRunLocallyAndOverHttp() throws Throwable {
		// The same name appears twice: once as a local "biz" entry and once as an http entry
		// pointing at the Jetty server. The lookups below expect both kinds to resolve.
		File file = tmp.newFile("uddi-config.xml");
		FileUtils.writeStringToFile(file, "<services><service name=\"" + CALC + "\" type=\"biz\"/>"
				+ "<service name=\"" + CALC + "\" protocol=\"http\" host=\"127.0.0.1\" port=\"" + port
				+ "\" context=\"/sample\"/></services>", "UTF-8");
		useServiceFile(ServiceRegistryForXml.load(file.getPath()));
		ServiceContext services = new ServiceContext();

		// invoke returns an array of results; [0] is the greeting, traced as "greet" with "ann"
		// giving "hello ann".
		assertEquals("hello ann", services.locateBizLogic(CALC).invoke("greet", new Object[] { "ann" }, null)[0]);
		assertEquals(5, services.locateService(ICalculator.class, CALC).add(2, 3));
		assertEquals(7, services.locateService(CALC).invoke("add", new Object[] { 3, 4 })[0]);
		try {
			// A name absent from the file must raise ServiceNotFoundException rather than return
			// null.
			services.locateService("sample$Unknown");
			fail();
		} catch (ServiceNotFoundException e) {
			// not in the file
		}
	}

	@Test
	public void remoteRegistryFindsWhatThatServerRegistered() throws Exception {
		// The registration below needs a home and its database, so both are set up before
		// ServiceRegister runs.
		ClientTestHome.use(tmp.newFolder("home"));
		ClientTestHome.initDatabase();
		ServiceEndpoint endpoint = new ServiceEndpoint("127.0.0.1", ServiceEndpoint.HTTP);
		endpoint.setPort(port);
		endpoint.setContext("/sample");
		endpoint.setServiceName(CALC);
		endpoint.setInvokeType("service");
		try {
			// Any failure while registering is rethrown as an AssertionError so the test fails
			// with the cause attached.
			new ServiceRegister().registerService(endpoint);
		} catch (Throwable e) {
			throw new AssertionError(e);
		}

		ServiceContext remote = new ServiceContext("127.0.0.1", port, "/sample", new Properties());
		assertEquals(9, remote.locateService(ICalculator.class, CALC).add(4, 5));
		try {
			// The remote registry knows only what was registered above, so an unregistered name
			// fails at lookup.
			remote.locateService(ICalculator.class, "sample$Unknown");
			fail();
		} catch (ServiceNotFoundException e) {
			// that server has no such service
		}
	}

	@Test
	public void remoteRegistryFaultIsThrownAtLookup() throws Exception {
		// No home is set up in this test, so the server has no registry to consult; construction
		// succeeds, and the failure must surface only when locateService is called.
		ServiceContext remote = new ServiceContext("127.0.0.1", port, "/sample", new Properties());
		try {
			remote.locateService(ICalculator.class, CALC);
			fail();
		} catch (IllegalStateException e) {
			// that server has no registry data source
		}
	}

	@Test
	public void accessChannelGivesAddressAndCredentialsThatTheServiceChecks() throws Throwable {
		ClientTestHome.use(tmp.newFolder("home"));
		// Channel and security settings are written to the application's user-local file, then
		// read back through a new Configuration.
		String file = ApplicationContext.getInstance().getApplicationUserLocalConfigurationFile();
		Configuration conf = new Configuration(file);
		// Channel "other" maps that application name to the Jetty server's http address together
		// with the user ann and password secret.
		String[][] channel = { { "appName", "other" }, { "protocol", "http" }, { "ip", "127.0.0.1" }, { "port", port },
				{ "webContext", "/sample" }, { "user", "ann" }, { "password", "secret" } };
		for (String[] value : channel) {
			conf.getModule("Access-Channel-Security").setValue("other", value[0], value[1]);
		}
		conf.getModule("Access-Security-Setting").setValue(Calculator.class.getName(), "needAuthention", "true");
		conf.getModule("Access-Security-Setting").setValue(Calculator.class.getName(), "user", "ann");
		conf.getModule("Access-Security-Setting").setValue(Calculator.class.getName(), "password", "secret");
		conf.save();
		// Each handler loads from the freshly read configuration and then applies it, in that
		// order.
		Configuration[] configs = { new Configuration(file) };
		AccessChannelSecurityConfigHandler channels = new AccessChannelSecurityConfigHandler(configs);
		channels.doApply(channels.doLoad());
		AccessSecuritySettingConfigHandler settings = new AccessSecuritySettingConfigHandler(configs);
		settings.doApply(settings.doLoad());
		try {
			// No properties are passed here, so the credentials come from the channel; the add
			// traced as 1 + 1 gives 2.
			IServiceInvoker calc = new ServiceContext().locateService("other$" + Calculator.class.getName());
			assertEquals(2, calc.invoke("add", new Object[] { 1, 1 })[0]);
			// Properties passed explicitly replace the channel's password, and the service must
			// refuse the wrong one.
			Properties wrong = new Properties();
			wrong.setProperty("user", "ann");
			wrong.setProperty("password", "guess");
			try {
				new ServiceContext().locateService("other$" + Calculator.class.getName(), wrong).invoke("add",
						new Object[] { 1, 1 });
				fail();
			} catch (UserAuthorityException e) {
				// the service takes ann's password only
			}
			// The proxy obtained earlier still targets the stopped server's address, so the next
			// call must fail to connect.
			server.stop();
			try {
				calc.invoke("add", new Object[] { 1, 1 });
				fail();
			} catch (ConnectException e) {
				// the channel leads to the stopped server
			}
		} finally {
			// Unloading in finally keeps the channel and security settings from reaching later
			// tests even when an assertion fails.
			channels.toUnload();
			settings.toUnload();
		}
	}
}
