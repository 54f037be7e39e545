/*
 * Checks how ServerContext derives its settings from config.xml under the embedded server home, or
 * from the embedded system cache when no home property is set. Each test writes a config, reloads
 * the cache and clears the ServerContext singleton, so getInstance reads the new file. tearDown
 * clears the property, the cache and the singleton, so no test sees another test's state.
 */
package com.allavan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.ext.system.config.ServerConfig;
import com.allavan.ext.system.embedded.AppServerInfo;
import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.system.exception.CommonException;

public class ServerContextTest {

	/**
	 * These are the config elements that make a server managed: a managed name and the admin
	 * server address, without the admin server port.
	 */
	private static final String MANAGED = "<managedServerName>m1</managedServerName><adminServerIP>127.0.0.1</adminServerIP>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		System.setProperty(Constants.EMBEDDED_SERVER_HOME, home.getPath());
	}

	@After
	public void tearDown() {
		System.clearProperty(Constants.EMBEDDED_SERVER_HOME);
		EmbeddedSystemCache.getInstance().load(null);
		ServerContext.clear();
	}

	/**
	 * The order matters. The file is written first, then the cache reloads, then the singleton is
	 * cleared, so getInstance builds from the new config and does not return an older context.
	 */
	private ServerContext context(String keys) throws Exception {
		FileUtils.writeStringToFile(new File(home, "config/config.xml"), "<config>" + keys + "</config>", "UTF-8");
		EmbeddedSystemCache.getInstance().load(null);
		ServerContext.clear();
		return ServerContext.getInstance();
	}

	@Test
	public void standAloneServer() throws Exception {
		ServerContext c = context("<localIP>127.0.0.1</localIP><adminPort>7001</adminPort><jndiPort>7002</jndiPort>");
		assertFalse(c.isEmbedded());
		// With no managedServerName the context is named localserver and uses startup mode 1, and
		// the admin server address and port are its own localIP and adminPort.
		assertEquals("localserver", c.getServerName());
		assertEquals(1, c.getStartupMode());
		assertEquals(7001, c.getAdminPort());
		assertEquals(7002, c.getJndiPort());
		assertEquals("127.0.0.1", c.getAdminServerIP());
		assertEquals(7001, c.getAdminServerPort());
		assertEquals(home.getAbsolutePath(), c.getServerHome());
	}

	@Test
	public void managedServerNeedsAdminServerPort() throws Exception {
		ServerContext c = context("<localIP>127.0.0.1</localIP>" + MANAGED + "<adminServerPort>7100</adminServerPort>");
		assertEquals("m1", c.getServerName());
		// Mode 2 marks a managed server, whose admin address comes from adminServerIP and
		// adminServerPort.
		assertEquals(2, c.getStartupMode());
		assertEquals("127.0.0.1", c.getAdminServerIP());
		assertEquals(7100, c.getAdminServerPort());
		try {
			// Without adminServerPort the managed config is refused with a CommonException.
			context("<localIP>127.0.0.1</localIP>" + MANAGED);
			fail();
		} catch (CommonException e) {
			// refused
		}
	}

	@Test
	public void foreignIpFallsBackOnlyWhenStandAlone() throws Exception {
		String foreign = "<localIP>192.0.2.1</localIP><adminPort>7001</adminPort>";
		ServerContext c = context(foreign);
		assertEquals("127.0.0.1", c.getLocalIP());
		assertEquals("127.0.0.1", c.getAdminServerIP());
		try {
			context(foreign + MANAGED + "<adminServerPort>7100</adminServerPort>");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("invalid"));
		}
	}

	@Test
	public void savedPasswordComesBackDecrypted() throws Exception {
		context("<localIP>127.0.0.1</localIP><password></password>");
		ServerConfig config = ServerConfig.getInstance();
		config.setPassword("secret");
		config.save();
		// getInstance is called without a clear here, and the test expects it to return the saved
		// password: stored in a form other than the plain text, which getDecryptedPassword gives
		// back.
		ServerContext c = ServerContext.getInstance();
		assertFalse("secret".equals(c.getPassword()));
		assertEquals("secret", c.getDecryptedPassword());
	}

	@Test
	public void embeddedModeFromCache() throws Exception {
		System.clearProperty(Constants.EMBEDDED_SERVER_HOME);
		// Loading the cache with a root path while no home property is set puts the context in
		// embedded mode, and the server home becomes DEFAULT_EMBEDDED_SERVER_HOME under that root.
		EmbeddedSystemCache.getInstance().load(tmp.getRoot().getPath());
		// The server info string gives the type and the version: the product part lowercased is
		// the type, and the part after the slash is the version.
		AppServerInfo.getInstance().setServerInfo("Apache Tomcat/9.0.80");
		ServerContext.clear();
		ServerContext c = ServerContext.getInstance();
		assertTrue(c.isEmbedded());
		assertEquals(new File(tmp.getRoot(), Constants.DEFAULT_EMBEDDED_SERVER_HOME).getAbsolutePath(), c.getServerHome());
		assertEquals("localserver", c.getServerName());
		assertEquals(1, c.getStartupMode());
		assertEquals(Constants.DEFAULT_ADMIN_PORT, c.getAdminPort());
		assertEquals("127.0.0.1", c.getLocalIP());
		assertEquals("tomcat", c.getAppServerType());
		assertEquals("9.0.80", c.getAppServerVersion());
	}
}
