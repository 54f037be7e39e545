/*
 * Checks the Domain MBean of an admin server in this JVM through a JMX client. The tests cover
 * adding, updating and deleting servers and groups, the registration of their MBeans, and
 * persistence in config/domain.xml across a restart and a reload from edited XML. They also cover
 * a managed server in a child JVM joining the domain and then running stand-alone once deleted.
 * setUp builds the admin home on a free port, starts it and connects; tearDown destroys the child
 * process and stops the admin. active() polls a server's Active attribute through
 * TestServers.waitFor.
 */
package com.allavan.system.domain.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.system.TestServers;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.server.mbean.ServerMBean;
import com.allavan.system.server.mbean.ServerModel;

/**
 * The Domain MBean of an admin server in this JVM, with managed servers in child JVMs.
 */
public class DomainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File adminHome;

	private int adminPort;

	private MBeanServerConnection jmx;

	private DomainMBean domain;

	/**
	 * The child JVM; it is reassigned when the managed server is restarted, and tearDown destroys
	 * the last one.
	 */
	private Process managed;

	@Before
	public void setUp() throws Exception {
		adminPort = TestServers.freePort();
		adminHome = TestServers.newHome(tmp.newFolder("admin"), adminPort, null, 0);
		TestServers.startHere(adminHome);
		jmx = TestServers.connect(adminPort);
		domain = JMX.newMBeanProxy(jmx, JMXHelper.newDomainObjName(), DomainMBean.class);
	}

	@After
	public void tearDown() {
		if (managed != null) {
			managed.destroy();
		}
		TestServers.stopHere();
	}

	@Test
	public void serversAndGroupsKeptInDomainXml() throws Exception {
		// Port 7001 is only recorded in the model; no server is started on it.
		assertTrue(domain.addServer(TestServers.serverModel("s1", 7001)).isOK());
		assertTrue(jmx.isRegistered(JMXHelper.newServerObjName("s1")));
		assertTrue(domain.addGroup(new GroupModel("g1")).isOK());
		assertTrue(jmx.isRegistered(JMXHelper.newGroupObjName("g1")));
		assertTrue(domain.addGroup(new GroupModel("g2")).isOK());

		// "S1" differs only in case and is refused although its port differs; lookup by "S1" then
		// finds nothing.
		assertFalse(domain.addServer(TestServers.serverModel("S1", 7002)).isOK());
		// The stand-alone servers are localserver plus s1, and localserver comes first in the
		// server list.
		assertEquals(2, domain.listStandAloneServers().length);
		assertEquals("localserver", domain.listServers()[0].getName());
		assertEquals(2, domain.listGroups().length);
		assertEquals(7001, domain.findServer("s1").getAdminPort());
		assertNull(domain.findServer("S1"));

		ServerModel changed = TestServers.serverModel("s1", 7001);
		changed.setIp("127.0.0.2");
		assertTrue(domain.updateServer(changed).isOK());
		assertTrue(domain.deleteGroup("g2").isOK());
		assertFalse(jmx.isRegistered(JMXHelper.newGroupObjName("g2")));
		// For an unknown name the status is not even processed, which differs from an unsuccessful
		// status.
		assertFalse(domain.deleteServer("nosuch").isProcessed());
		assertTrue(FileUtils.readFileToString(new File(adminHome, "config/domain.xml"), "UTF-8").contains("127.0.0.2"));

		ServerMBean s1 = JMX.newMBeanProxy(jmx, JMXHelper.newServerObjName("s1"), ServerMBean.class);
		assertTrue(s1.createApplication("a1", true, null).isOK());
		// Restarting from the same home re-reads domain.xml: s1 with its new IP and its
		// application a1 come back, while g2 stays gone.
		TestServers.stopHere();
		TestServers.startHere(adminHome);
		jmx = TestServers.connect(adminPort);
		assertTrue(jmx.isRegistered(JMXHelper.newServerObjName("s1")));
		assertTrue(jmx.isRegistered(JMXHelper.newGroupObjName("g1")));
		assertEquals("127.0.0.2", domain.findServer("s1").getIp());
		assertNull(domain.findGroup("g2"));

		ObjectName app = JMXHelper.newAppObjName(domain.findServer("s1"), "a1");
		assertTrue(jmx.isRegistered(app));
		// Deleting the server also unregisters its application's MBean and removes its repository
		// directory.
		assertTrue(domain.deleteServer("s1").isOK());
		assertFalse(jmx.isRegistered(app));
		assertFalse(new File(adminHome, "repository/server/s1").exists());
	}

	@Test
	public void namesThatNoMBeanTakesAreRefused() throws Exception {
		// Both names contain a character that object names reserve, so both are refused and the
		// lists keep only localserver and no groups.
		assertFalse(domain.addServer(TestServers.serverModel("bad=name", 7001)).isOK());
		assertFalse(domain.addGroup(new GroupModel("grp:1")).isOK());
		assertEquals(1, domain.listServers().length);
		assertEquals(0, domain.listGroups().length);
	}

	@Test
	public void reloadDomainRegistersTheReloadedTargets() throws Exception {
		assertTrue(domain.addServer(TestServers.serverModel("s1", 7001)).isOK());
		assertTrue(domain.addGroup(new GroupModel("g1")).isOK());
		File xml = new File(adminHome, "config/domain.xml");
		// Renames the group g1 to g2 and the domain to d1 directly in the XML, then reloads.
		FileUtils.writeStringToFile(xml, FileUtils.readFileToString(xml, "UTF-8").replace("\"g1\"", "\"g2\"")
				.replace("\"EOSDomain\"", "\"d1\""), "UTF-8");
		domain.reloadDomain();
		assertFalse(jmx.isRegistered(JMXHelper.newGroupObjName("g1")));
		assertTrue(jmx.isRegistered(JMXHelper.newGroupObjName("g2")));
		ServerModel changed = TestServers.serverModel("s1", 7001);
		changed.setIp("127.0.0.3");
		assertTrue(domain.updateServer(changed).isOK());
		// The IP attribute shows the update, so the MBean registered by the reload is the live
		// one.
		assertEquals("127.0.0.3", jmx.getAttribute(JMXHelper.newServerObjName("s1"), "IP"));
		// the copy handed to a managed server keeps the domain's name
		assertEquals("d1", domain.getDomain(changed).getName());
	}

	@Test
	public void managedServerJoinsThenRunsStandAloneWhenDeleted() throws Exception {
		domain.modifyHeartBeatParams(1, 1);
		int port = TestServers.freePort();
		assertTrue(domain.addServer(TestServers.serverModel("m1", port)).isOK());
		// This home is set up as the managed server m1 and points at the admin's port.
		File home = TestServers.newHome(tmp.newFolder("m1"), port, "m1", adminPort);
		final ObjectName name = JMXHelper.newServerObjName("m1");

		managed = TestServers.startProcess(home, port);
		assertTrue(active(name, true));
		final File copy = new File(home, "config/domain_managed.xml");
		// The managed server's copy of the domain must name both itself and localserver before the
		// test goes on.
		assertTrue(TestServers.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String xml = FileUtils.readFileToString(copy, "UTF-8");
				return xml.contains("name=\"m1\"") && xml.contains("name=\"localserver\"");
			}
		}, 30));
		// Killing the child must turn Active false.
		managed.destroy();
		assertTrue(active(name, false));

		managed = TestServers.startProcess(home, port);
		assertTrue(active(name, true));
		// Deleting the server while it runs unregisters it on the admin; the member then writes
		// its own domain.xml and serves a Domain MBean on its own port.
		assertTrue(domain.deleteServer("m1").isOK());
		assertFalse(jmx.isRegistered(name));
		final File standAlone = new File(home, "config/domain.xml");
		assertTrue(TestServers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return standAlone.exists();
			}
		}, 30));
		assertNotNull(TestServers.connect(port).getAttribute(JMXHelper.newDomainObjName(), "ServerContext"));
	}

	@Test
	public void systemHelperReadOverJmxNamesTheServersDirectories() throws Exception {
		SystemHelper helper = (SystemHelper) jmx.getAttribute(JMXHelper.newDomainObjName(), "SystemHelper");
		// The helper came back over JMX as a copy, so after the admin stops it still names the
		// admin home's directories.
		TestServers.stopHere(); // this JVM falls back to a client's defaults
		assertEquals(new File(adminHome, "temp").getPath(), helper.getTempDir());
		assertEquals(new File(adminHome, "base/dbscripts").getPath(), helper.getDBScriptDir());
	}

	private boolean active(final ObjectName server, final boolean active) throws InterruptedException {
		// Returns waitFor's result, which is true once Active equals the expected value.
		return TestServers.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return jmx.getAttribute(server, "Active").equals(active);
			}
		}, 30);
	}
}
