/*
 * Checks application management on servers of a domain through proxies on the admin server in this
 * JVM. In one test the managed server runs in a child JVM started from a temporary home, and the
 * test also reaches that child's JMX port directly. Other tests use the admin's own "localserver"
 * for export, delete and import. Another checks that an exported home can start and join as its
 * server. The last two use the ServerDeployer MBean, once for an application sent as bytes and
 * once for the console password check.
 */
package com.allavan.system.server.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.allavan.ext.system.config.ServerConfig;
import com.allavan.system.Constants;
import com.allavan.system.TestServers;
import com.allavan.system.application.mbean.AppDataSourceModel;
import com.allavan.system.application.mbean.ApplicationDeployerMBean;
import com.allavan.system.application.mbean.ApplicationMBean;
import com.allavan.system.domain.mbean.DomainMBean;
import com.allavan.system.exception.OperationLockedException;
import com.allavan.system.impl.deploy.UpdateLock;
import com.allavan.system.impl.helper.ApplicationBuilder;
import com.allavan.system.impl.helper.JMXHelper;

/**
 * Applications of a stand-alone server of the domain, through its Server MBean on the admin
 * server in this JVM; the server runs in a child JVM.
 */
public class ServerApplicationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MBeanServerConnection jmx;

	private DomainMBean domain;

	private Process child;

	private int adminPort;

	@Before
	public void setUp() throws Exception {
		adminPort = TestServers.freePort();
		TestServers.startHere(TestServers.newHome(tmp.newFolder("admin"), adminPort, null, 0));
		jmx = TestServers.connect(adminPort);
		domain = JMX.newMBeanProxy(jmx, JMXHelper.newDomainObjName(), DomainMBean.class);
		domain.modifyHeartBeatParams(1, 1);
	}

	@After
	public void tearDown() {
		if (child != null) {
			child.destroy();
		}
		TestServers.stopHere();
	}

	private ServerMBean server(String name) {
		return JMX.newMBeanProxy(jmx, JMXHelper.newServerObjName(name), ServerMBean.class);
	}

	private ApplicationMBean application(String server, String app) {
		// The object name is built from the ServerModel that the domain returns, so the server
		// must already be registered.
		return JMX.newMBeanProxy(jmx, JMXHelper.newAppObjName(domain.findServer(server), app), ApplicationMBean.class);
	}

	@Test
	public void deployStartStopSyncUndeployOnAServerInstance() throws Exception {
		int port = TestServers.freePort();
		assertTrue(domain.addServer(TestServers.serverModel("s1", port)).isOK());
		File home = tmp.newFolder("s1");
		child = TestServers.startMember(home, "s1", port, adminPort, domain);
		ServerMBean s1 = server("s1");

		assertTrue(s1.createApplication("app1", true, new String[] { "app.publish.key1=value1" }).isOK());
		assertTrue(s1.createApplication("app2", new AppDataSourceModel(), null).isOK());
		assertEquals(2, s1.listApplications().length);
		// A name that differs from app1 only in case is refused.
		assertFalse(s1.createApplication("APP1", true, null).isOK());
		assertFalse(s1.deployApplication("nosuch").isOK());

		// The lock is taken in this JVM, so the deploy reports OperationLockedException in its
		// status rather than throwing it. The finally block releases the lock so that the next
		// deploy and later tests can proceed.
		UpdateLock.lock();
		try {
			assertTrue(s1.deployApplication("app1").getException() instanceof OperationLockedException);
		} finally {
			UpdateLock.unlock();
		}
		assertTrue(s1.deployApplication("app1").isOK());
		assertTrue(new File(home, "appserver/deploy/app1/config/options.properties").exists());
		// A direct connection to the child shows that deploying registers the application's
		// deployer MBean there.
		MBeanServerConnection remote = TestServers.connect(port);
		ObjectName deployer = JMXHelper.newAppDeployerObjName("app1");
		assertTrue(remote.isRegistered(deployer));
		assertEquals(1, s1.findApplication("app1").getDeployStatus());
		// A second deploy of an already deployed application is not processed.
		assertFalse(s1.deployApplication("app1").isProcessed());

		ApplicationMBean app1 = application("s1", "app1");
		assertTrue(s1.syncApplication("app1").isOK());
		domain.modifyHeartBeatParams(600, 1); // no heart-beat from here on
		assertTrue(app1.start().isOK());
		assertTrue(app1.isStarted());
		assertTrue(app1.reload().isOK());
		assertTrue(app1.stop().isOK());
		assertFalse(app1.isStarted());
		// Starting the application directly on the child's deployer leaves it running there.
		// Undeploy is then not processed until app1.stop() stops it again.
		JMX.newMBeanProxy(remote, deployer, ApplicationDeployerMBean.class).start();
		assertFalse(s1.undeployApplication("app1").isProcessed());
		assertTrue(app1.stop().isOK());

		assertTrue(s1.undeployApplication("app1").isOK());
		assertFalse(new File(home, "appserver/deploy/app1").exists());
		assertFalse(remote.isRegistered(deployer));
		// After undeploy, the child's deploy directory and deployer MBean are gone and the deploy
		// status reads 0.
		assertEquals(0, app1.getDeployStatus());
	}

	@Test
	public void exportDeleteImportOnTheAdminsOwnServer() throws Exception {
		ServerMBean local = server("localserver");
		assertTrue(local.createApplication("app2", true, null).isOK());
		// exportApplication returns the path of the archive that it wrote. That path is imported
		// again after the delete.
		String zip = local.exportApplication("app2", tmp.newFolder("export").getPath());
		assertTrue(local.deleteApplication("app2").isOK());
		assertFalse(jmx.isRegistered(JMXHelper.newAppObjName(domain.findServer("localserver"), "app2")));
		assertTrue(local.importApplication(zip).isOK());
		assertTrue(jmx.isRegistered(JMXHelper.newAppObjName(domain.findServer("localserver"), "app2")));
		// An empty file is not an importable archive.
		assertFalse(local.importApplication(tmp.newFile("empty.zip").getPath()).isOK());
		assertTrue(new File(local.exportEar("app2", tmp.getRoot().getPath())).exists());
		assertTrue(new File(local.exportEosHome(tmp.getRoot().getPath())).exists());
		assertTrue(new File(local.exportAppsForDeploy(tmp.getRoot().getPath(), new String[] { "app2" })).exists());
	}

	@Test
	public void exportedHomeStartsAndJoinsAsThatServer() throws Exception {
		int port = TestServers.freePort();
		assertTrue(domain.addServer(TestServers.serverModel("s1", port)).isOK());
		File home = tmp.newFolder("s1");
		// The exported home is unzipped into a fresh folder and started with no join step, so the
		// archive alone must let it come up as s1.
		ApplicationBuilder.unzip(server("s1").exportEosHome(tmp.getRoot().getPath()), "", home);
		child = TestServers.startProcess(home, port);
		assertTrue(TestServers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return domain.findServer("s1").isActive();
			}
		}, 30));
	}

	@Test
	public void deployerTakesAnApplicationFromAnotherMachineAsBytes() throws Exception {
		ServerMBean local = server("localserver");
		assertTrue(local.createApplication("app3", true, null).isOK());
		byte[] zip = FileUtils.readFileToByteArray(new File(local.exportApplication("app3", tmp.getRoot().getPath())));
		ServerDeployerMBean deployer = JMX.newMBeanProxy(jmx, JMXHelper.newServerDeployerObjName(),
				ServerDeployerMBean.class);
		assertTrue(deployer.deployApplication("app3", zip).isOK());
		// Deploying under a name that is already taken fails.
		assertFalse(deployer.deployApplication("app3", zip).isOK());
		assertEquals(2, deployer.listUserApplications().length);
		assertTrue(deployer.updateApplication("app3", zip).isOK());
		assertTrue(deployer.undeployApplication("app3").isOK());
		// A second undeploy of app3 is not processed.
		assertFalse(deployer.undeployApplication("app3").isProcessed());
	}

	@Test
	public void consolePasswordCheckedBeforeItIsSaved() throws Exception {
		ServerDeployerMBean deployer = JMX.newMBeanProxy(jmx, JMXHelper.newServerDeployerObjName(),
				ServerDeployerMBean.class);
		// users.properties lives under the home that the EMBEDDED_SERVER_HOME system property
		// names. Seeding it with admin=secret gives the check a known password.
		File users = new File(System.getProperty(Constants.EMBEDDED_SERVER_HOME), "appserver/users.properties");
		FileUtils.writeStringToFile(users, "admin=secret\n", "UTF-8");
		assertFalse(deployer.updateAppServerConsoleUserPassword("admin", "wrong").isOK());
		assertTrue(deployer.updateAppServerConsoleUserPassword("admin", "secret").isOK());
		assertEquals("admin", ServerConfig.getInstance().getUsername());
		// The saved password must not be the plain text that was passed in.
		assertFalse("secret".equals(ServerConfig.getInstance().getPassword()));
	}
}
