/*
 * Drives the contribution operations of an application MBean through a JMX client and checks what
 * they leave in the server home and what the MBean reports afterwards. Before each test, setUp
 * builds a home on a free port, copies the samples into it, starts the admin server in this JVM,
 * connects, and creates and deploys the application "shop" on localserver. tearDown destroys any
 * child JVM a test launched and then stops the admin server. Most tests deploy the sample archive
 * ecd and its patch epd, and look up the resulting files through working(). Checkers and deployers
 * are registered through static managers keyed by the application name, so the tests that add them
 * clear them in a finally block.
 */
package com.allavan.system.application.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.management.JMX;
import javax.management.MBeanServerConnection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.BaseOprStatus;
import com.allavan.system.TestServers;
import com.allavan.system.deploy.ExfResourceDeployCheckContext;
import com.allavan.system.deploy.ExfResourceDeployCheckResult;
import com.allavan.system.deploy.ExfResourceDeployCheckerManager;
import com.allavan.system.deploy.ExfResourceDeployContext;
import com.allavan.system.deploy.ExfResourceDeployResult;
import com.allavan.system.deploy.ExfResourceDeployerMananger;
import com.allavan.system.deploy.IExfResourceDeployChecker;
import com.allavan.system.deploy.IExfResourceDeployer;
import com.allavan.system.domain.mbean.DomainMBean;
import com.allavan.system.group.mbean.GroupMBean;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.group.mbean.GroupOprStatusModel;
import com.allavan.system.impl.deploy.ApplicationManager;
import com.allavan.system.impl.deploy.UpdateLock;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.server.mbean.ServerMBean;

/**
 * The contribution jobs of the Application MBean on the admin server, as a JMX client drives them:
 * on an application of the admin's own server, and of a stand-alone server instance in a child JVM.
 */
public class ContributionsTest {

	/**
	 * Each test gets its own directory, removed afterwards, so homes and built archives never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	private String ecd = new File(System.getProperty("samples.dir"), "hello.ecd").getPath();

	private String epd = new File(System.getProperty("samples.dir"), "hello-patch.epd").getPath();

	/**
	 * The port the admin server listens on; child server instances are given it as well.
	 */
	private int adminPort;

	private MBeanServerConnection jmx;

	private DomainMBean domain;

	private ApplicationMBean app;

	/**
	 * Set only by the stand-alone and group tests; tearDown destroys it when it is not null.
	 */
	private Process child;

	@Before
	public void setUp() throws Exception {
		// The port is taken before the home is built because newHome receives it.
		adminPort = TestServers.freePort();
		home = TestServers.newHome(tmp.newFolder("home"), adminPort, null, 0);
		// A copy of the samples goes under the home as "samples"; ecd and epd still point at
		// samples.dir itself.
		FileUtils.copyDirectory(new File(System.getProperty("samples.dir")), new File(home, "samples"));
		TestServers.startHere(home);
		jmx = TestServers.connect(adminPort);
		domain = JMX.newMBeanProxy(jmx, JMXHelper.newDomainObjName(), DomainMBean.class);
		// Every test starts with "shop" created and deployed, which is what working() and
		// ApplicationManager.findApplication("shop") refer to.
		app = deployedApplication("localserver", "shop");
	}

	@After
	public void tearDown() throws Exception {
		if (child != null) {
			child.destroy();
		}
		TestServers.stopHere();
	}

	/** a new application deployed to that server, through its Server MBean */
	private ApplicationMBean deployedApplication(String serverName, String appName) {
		// Both the create and the deploy must report OK. The application's object name is built
		// from the model that domain.findServer returns, so the server must already be in the
		// domain.
		ServerMBean server = JMX.newMBeanProxy(jmx, JMXHelper.newServerObjName(serverName), ServerMBean.class);
		assertOK(server.createApplication(appName, true, null));
		assertOK(server.deployApplication(appName));
		return JMX.newMBeanProxy(jmx, JMXHelper.newAppObjName(domain.findServer(serverName), appName),
				ApplicationMBean.class);
	}

	private File working(String path) {
		// For example, working("_webcontent/hello/index.html") is
		// home/working/shop/_webcontent/hello/index.html. It is only valid for "shop" on the
		// admin's own server.
		return new File(home, "working/shop/" + path);
	}

	private static void assertOK(BaseOprStatus status) {
		// The failure message is the status's exception as text, or "null" when it has none.
		assertTrue(String.valueOf(status.getException()), status.isOK());
	}

	@Test
	public void deploysEcdToRepositoryAndServer() throws Exception {
		// On an application of a single server the status is an AppOprStatusModel; the group test
		// casts to GroupOprStatusModel instead.
		AppOprStatusModel status = (AppOprStatusModel) app.deployContributions(ecd, false, false);
		assertOK(status);
		assertTrue(status.getDeployMsgs().toString().contains("com.example.hello"));
		// The archive holds two user contributions, com.example.hello and com.example.base, and
		// both get deployed.
		assertEquals(2, app.listUserContributions().length);
		assertEquals("1.0.0", app.findContribution("com.example.hello").getCurrentVersion());
		// The deployed jar is kept in the admin's repository under server/localserver/shop, named
		// as name_version.jar.
		assertTrue(new File(home, "repository/server/localserver/shop/contributions/user/com.example.hello_1.0.0.jar")
				.exists());
		assertTrue(FileUtils.readFileToString(working("work/user/com.example.hello/hello.properties"), "UTF-8")
				.contains("1.0.0"));
		assertTrue(working("_webcontent/hello/index.html").exists());
		assertEquals(2, app.listDependedContributions("com.example.hello").length);
		// The patch is only inspected here, not deployed; it holds one contribution.
		assertEquals(1, app.listContributionsInFile(epd, false).length);
	}

	@Test
	public void redeployKeepsTheConfigurationUnlessToldToOverwrite() throws Exception {
		assertOK(app.deployContributions(ecd, false, false));
		File config = working("work/user/com.example.base/META-INF/eosconfig.xml");
		// A handwritten configuration replaces the deployed one; the plain redeploy that follows
		// must leave it as written.
		FileUtils.writeStringToFile(config, "<config/>", "UTF-8");
		assertOK(app.deployContributions(ecd, false, false));
		assertEquals("<config/>", FileUtils.readFileToString(config, "UTF-8"));
		// The array form with true for com.example.base overwrites the configuration, which brings
		// back the packaged file containing "greeting".
		assertOK(app.deployContributions(ecd, false, new String[] { "com.example.base" }, new boolean[] { true }));
		assertTrue(FileUtils.readFileToString(config, "UTF-8").contains("greeting"));
	}

	@Test
	public void refusesContributionWhoseRequiredOneIsMissing() {
		// Deploying only hello out of the archive fails because base, which it requires, is not
		// included; nothing is left deployed.
		BaseOprStatus status = app.deployContributions(ecd, false, new String[] { "com.example.hello" },
				new boolean[] { false });
		assertFalse(status.isOK());
		assertNull(app.findContribution("com.example.hello"));
		// Base alone has no such requirement, so it deploys and is the only user contribution.
		assertOK(app.deployContributions(ecd, false, new String[] { "com.example.base" }, new boolean[] { false }));
		assertEquals(1, app.listUserContributions().length);
	}

	@Test
	public void patchesThenSwitchesBack() throws Exception {
		assertOK(app.deployContributions(ecd, false, false));
		// The patch raises hello to 1.0.1 and keeps 1.0.0 as a second version to switch to.
		assertOK(app.deployContributionPatches(epd, false, false));
		assertEquals("1.0.1", app.findContribution("com.example.hello").getCurrentVersion());
		assertEquals(2, app.listContributionVersions("com.example.hello").length);
		File props = working("work/user/com.example.hello/hello.properties");
		assertTrue(FileUtils.readFileToString(props, "UTF-8").contains("1.0.1"));
		// Switching back also rewrites the working files with the old version's content.
		assertOK(app.switchToVersion("com.example.hello", "1.0.0"));
		assertEquals("1.0.0", app.findContribution("com.example.hello").getCurrentVersion());
		assertTrue(FileUtils.readFileToString(props, "UTF-8").contains("1.0.0"));
		// a second patch to the same version changes nothing but the version: refused
		assertOK(app.deployContributionPatches(epd, false, false));
		assertFalse(app.deployContributionPatches(epd, false, false).isOK());
	}

	@Test
	public void undeploysUnlessRequired() throws Exception {
		assertOK(app.deployContributions(ecd, false, false));
		// Base is refused while hello still requires it; removing hello first clears its working
		// directory and web content.
		assertFalse(app.undeployContributions(new String[] { "com.example.base" }, true).isOK());
		assertOK(app.undeployContributions(new String[] { "com.example.hello" }, true));
		assertNull(app.findContribution("com.example.hello"));
		assertFalse(working("work/user/com.example.hello").exists());
		assertFalse(working("_webcontent/hello/index.html").exists());
		// This reads the server's in-memory application record directly rather than through JMX,
		// which works because the admin server runs in this JVM.
		assertEquals(1, ApplicationManager.findApplication("shop").getContributions().size());
		// An unknown name in the list does not fail the call, and base, no longer required, is
		// removed.
		assertOK(app.undeployContributions(new String[] { "com.example.base", "nosuch" }, false, true));
		assertEquals(0, app.listUserContributions().length);
	}

	@Test
	public void deploysAndUndeploysPlatformModule() throws Exception {
		// The samples offer one platform module. Deploying it adds two system contributions under
		// work/system, and undeploying removes both.
		assertEquals(1, app.listAvailablePlatformModules().length);
		assertOK(app.deployPlatformModules(new String[] { "Sample.Hello" }));
		assertEquals(2, app.listSystemContributions().length);
		assertEquals("Sample.Hello", app.listDeployedPlatformModules()[0].getUniqueName());
		assertTrue(working("work/system/com.example.base").isDirectory());
		assertOK(app.undeployPlatformModules(new String[] { "Sample.Hello" }));
		assertEquals(0, app.listSystemContributions().length);
	}

	@Test
	public void failedCheckerStopsDeploy() {
		ExfResourceDeployCheckerManager.registerChecker("shop", new IExfResourceDeployChecker() {
			public ExfResourceDeployCheckResult checkDeployable(ExfResourceDeployCheckContext context) {
				ExfResourceDeployCheckResult result = new ExfResourceDeployCheckResult();
				// The checker refuses when hello's jar is in the resource directory. Its message
				// must reach the status exception, and base, which comes from the same archive,
				// must not be deployed either.
				result.setDeployable(!new File(context.getResourceDir(), "com.example.hello.jar").exists());
				result.addMessage("no hello here");
				return result;
			}

			public String getOptionName() {
				return "test";
			}
		});
		try {
			BaseOprStatus status = app.deployContributions(ecd, false, false);
			assertFalse(status.isOK());
			assertTrue(status.getException().getMessage().contains("no hello here"));
			assertNull(app.findContribution("com.example.base"));
		} finally {
			ExfResourceDeployCheckerManager.clearAllCheckers("shop");
		}
	}

	@Test
	public void failedExfDeployerIsRolledBack() throws Exception {
		// Builds an archive holding only base's jar from the sample plus exf/res.txt. The deployer
		// fails when res.txt is in its resource directory, which shows where the exf entries land.
		File withExf = tmp.newFile("exf.ecd");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(withExf));
		ZipFile zip = new ZipFile(ecd);
		out.putNextEntry(new ZipEntry("com.example.base.jar"));
		IOUtils.copy(zip.getInputStream(zip.getEntry("com.example.base.jar")), out);
		out.putNextEntry(new ZipEntry("exf/res.txt"));
		out.write("x".getBytes());
		out.close();
		zip.close();
		// A one-element array lets the anonymous deployer record the rollback, since it can only
		// capture a final local.
		final boolean[] rolledBack = new boolean[1];
		ExfResourceDeployerMananger.registerDeployer("shop", new IExfResourceDeployer() {
			public String getOptionName() {
				return "test";
			}

			public ExfResourceDeployResult deploy(ExfResourceDeployContext context) {
				ExfResourceDeployResult result = new ExfResourceDeployResult();
				result.setSuccess(!new File(context.getResourceDir(), "res.txt").exists());
				return result;
			}

			public void rollback(ExfResourceDeployContext context) {
				rolledBack[0] = true;
			}
		});
		try {
			assertFalse(app.deployContributions(withExf.getPath(), false, false).isOK());
			assertTrue(rolledBack[0]);
			// Base stays deployed, so the rollback covers the exf step and not the contribution.
			assertNotNull(app.findContribution("com.example.base"));
		} finally {
			ExfResourceDeployerMananger.clearAllDeployers("shop");
		}
	}

	@Test
	public void deploysToAStandAloneServerInstanceThatKeepsThemOnSync() throws Exception {
		domain.modifyHeartBeatParams(1, 1);
		int port = TestServers.freePort();
		assertOK(domain.addServer(TestServers.serverModel("s1", port)));
		File s1Home = tmp.newFolder("s1");
		// The child JVM is kept in the field so tearDown destroys it even if an assertion fails.
		child = TestServers.startMember(s1Home, "s1", port, adminPort, domain);
		ApplicationMBean crm = deployedApplication("s1", "crm");
		assertOK(crm.deployContributions(ecd, false, false));
		// The contribution's files land in s1's own home, not the admin's.
		File props = new File(s1Home, "working/crm/work/user/com.example.hello/hello.properties");
		assertTrue(props.exists());
		ServerMBean s1 = JMX.newMBeanProxy(jmx, JMXHelper.newServerObjName("s1"), ServerMBean.class);
		// A sync from the admin keeps the file in place and puts the web content under
		// appserver/deploy/crm of s1's home.
		assertOK(s1.syncApplication("crm"));
		assertTrue(props.exists());
		assertTrue(new File(s1Home, "appserver/deploy/crm/_webcontent/hello/index.html").exists());
	}

	@Test
	public void deploysToTheMembersOfAGroup() throws Exception {
		domain.modifyHeartBeatParams(1, 1);
		GroupModel g1 = new GroupModel("g1");
		g1.setType("other");
		assertOK(domain.addGroup(g1));
		GroupMBean group = JMX.newMBeanProxy(jmx, JMXHelper.newGroupObjName("g1"), GroupMBean.class);
		int port = TestServers.freePort();
		assertOK(group.addServer(TestServers.serverModel("m0", port)));
		File m0Home = tmp.newFolder("m0");
		child = TestServers.startMember(m0Home, "m0", port, adminPort, domain);
		assertOK(group.createApplication("gapp", true, null));
		assertOK(group.deployApplication("gapp"));
		// The proxy's object name comes from the group model, not from a server.
		ApplicationMBean gapp = JMX.newMBeanProxy(jmx, JMXHelper.newAppObjName(domain.findGroup("g1"), "gapp"),
				ApplicationMBean.class);
		GroupOprStatusModel status = (GroupOprStatusModel) gapp.deployContributions(ecd, false, false);
		assertOK(status);
		// There is one entry per member server, and m0 is the group's only member.
		assertEquals(1, status.getServersStatus().size());
		assertTrue(new File(m0Home, "working/gapp/work/user/com.example.hello").isDirectory());
		assertEquals(2, group.findApplication("m0", "gapp").getContributions().size());
		// without m0's record the remote step throws; the update lock is let go all the same
		ApplicationManager.deleteApplication(domain.findServer("m0"), "gapp");
		try {
			gapp.deployContributionPatches(epd, false, false);
			fail();
		} catch (RuntimeException expected) {
		}
		// After the RuntimeException the update lock reads as free, so later updates are not
		// blocked.
		assertFalse(UpdateLock.isLocked());
		try {
			// The version switch goes through the same remote step and must release the lock the
			// same way.
			gapp.switchToVersion("com.example.hello", "1.0.0");
			fail();
		} catch (RuntimeException expected) {
		}
		assertFalse(UpdateLock.isLocked());
	}
}
