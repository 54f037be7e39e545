/*
 * Checks application management across a group through the Group MBean proxy of an admin server
 * started in this JVM, with two members running in child JVMs. setUp builds the domain: it adds
 * groups g1 and g2, adds members m0 and m1 to g1 and starts each from its own temporary home, and
 * adds a server x to g2 that has no process. The tests stop and restart m1 between group
 * operations. They then check the per-member status, the group deploy status and the files under
 * each member's home. tearDown destroys the child processes and then stops the admin server.
 */
package com.allavan.system.group.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import javax.management.JMX;
import javax.management.MBeanServerConnection;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.TestServers;
import com.allavan.system.application.mbean.ApplicationMBean;
import com.allavan.system.domain.mbean.DomainMBean;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.server.mbean.ServerModel;

/**
 * Applications of a group of two servers, through the Group MBean on the admin server in this JVM;
 * the members run in child JVMs.
 */
public class GroupApplicationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int adminPort;

	private DomainMBean domain;

	private GroupMBean group;

	private MBeanServerConnection jmx;

	/**
	 * ports, homes and members are parallel arrays: index i always holds member "m" + i.
	 */
	private int[] ports = new int[2];

	private File[] homes = new File[2];

	private Process[] members = new Process[2];

	@Before
	public void setUp() throws Exception {
		adminPort = TestServers.freePort();
		TestServers.startHere(TestServers.newHome(tmp.newFolder("admin"), adminPort, null, 0));
		jmx = TestServers.connect(adminPort);
		domain = JMX.newMBeanProxy(jmx, JMXHelper.newDomainObjName(), DomainMBean.class);
		// The heart-beat parameters are set before any member joins, because every later wait on
		// isActive depends on the domain noticing that members come and go.
		domain.modifyHeartBeatParams(1, 1);
		GroupModel g1 = new GroupModel("g1");
		g1.setType("other");
		assertTrue(domain.addGroup(g1).isOK());
		assertTrue(domain.addGroup(new GroupModel("g2")).isOK());
		group = JMX.newMBeanProxy(jmx, JMXHelper.newGroupObjName("g1"), GroupMBean.class);
		for (int i = 0; i < 2; i++) {
			ports[i] = TestServers.freePort();
			assertTrue(group.addServer(TestServers.serverModel("m" + i, ports[i])).isOK());
			homes[i] = tmp.newFolder("m" + i);
			members[i] = TestServers.startMember(homes[i], "m" + i, ports[i], adminPort, domain);
		}
		ServerModel other = new ServerModel("x");
		other.setIp("127.0.0.1");
		// x sits in g2, so g1 has a registered server outside it for the failing update and delete
		// checks below.
		assertTrue(JMX.newMBeanProxy(jmx, JMXHelper.newGroupObjName("g2"), GroupMBean.class).addServer(other).isOK());
	}

	@After
	public void tearDown() {
		for (Process member : members) {
			member.destroy();
		}
		TestServers.stopHere();
	}

	/**
	 * Polls the domain's view of the named server until isActive() equals the wanted value, and
	 * returns false if TestServers.waitFor gives up after its limit of 30.
	 */
	private boolean active(final String server, final boolean active) throws InterruptedException {
		return TestServers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return domain.findServer(server).isActive() == active;
			}
		}, 30);
	}

	@Test
	public void deploySyncStartStopUndeployOnEveryMember() throws Exception {
		assertEquals(2, group.listServers().length);
		assertTrue(group.isActive());
		assertTrue(group.createApplication("gapp", true, null).isOK());
		// With m1 killed, the group deploy reaches only m0. Status entries are read by position,
		// so index 1 is m1, the second server added.
		members[1].destroy();
		assertTrue(active("m1", false));
		GroupOprStatusModel status = group.deployApplication("gapp");
		assertTrue(status.getServersStatus().get(0).isOK());
		assertFalse(status.getServersStatus().get(1).isProcessed());
		// A deploy status of 2 marks the group as partly deployed, the case that the next test's
		// comment names.
		assertEquals(2, group.findApplication("gapp").getDeployStatus());
		// startProcess restarts the same home and port without adding the server again, because m1
		// is still a member of g1.
		members[1] = TestServers.startProcess(homes[1], ports[1]);
		assertTrue(active("m1", true));
		status = group.deployApplication("gapp");
		assertEquals(2, status.getServersStatus().size());
		assertTrue(status.getServersStatus().get(1).isOK());
		for (File home : homes) {
			assertTrue(new File(home, "appserver/deploy/gapp/config").isDirectory());
		}
		// Once both members hold the deployment, the group status drops from 2 to 1.
		assertEquals(1, group.findApplication("gapp").getDeployStatus());

		members[1].destroy();
		assertTrue(active("m1", false));
		status = group.syncApplication("gapp");
		assertFalse(status.getServersStatus().get(1).isProcessed());
		assertTrue(status.getServersStatus().get(0).isOK());
		// the skipped member keeps its record (deployed), so the group stays deployed
		assertEquals(1, group.findApplication("gapp").getDeployStatus());
		members[1] = TestServers.startProcess(homes[1], ports[1]);
		assertTrue(active("m1", true));

		ApplicationMBean app = JMX.newMBeanProxy(jmx, JMXHelper.newAppObjName(domain.findGroup("g1"), "gapp"),
				ApplicationMBean.class);
		assertTrue(app.start().isOK());
		assertTrue(TestServers.started(app, true));
		assertTrue(app.stop().isOK());
		// These calls are the per-server overloads, which act on m0 alone.
		assertTrue(app.start("m0").isOK());
		assertTrue(app.stop("m0").isOK());
		// The stopped state is polled rather than read once. Any state left from the previous
		// start can then not satisfy the check.
		assertTrue(TestServers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !group.findApplication("m0", "gapp").isStarted();
			}
		}, 30));
		assertTrue(group.updateApplication("m0", "gapp").isOK());
		// x belongs to g2 and nosuch exists nowhere, so g1 refuses both.
		assertFalse(group.updateApplication("x", "gapp").isOK());
		assertFalse(group.updateApplication("nosuch", "gapp").isOK());
		assertFalse(group.deleteServer("x").isOK());

		assertTrue(group.undeployApplication("gapp").isOK());
		assertFalse(new File(homes[0], "appserver/deploy/gapp").exists());
		assertTrue(group.deleteApplication("gapp").isOK());
		assertEquals(0, group.listApplications().length);
	}

	@Test
	public void switchReachesEveryDeployedMemberOfAPartlyDeployedGroup() throws Exception {
		// a third member, down at deploy, leaves the group deployed partly
		assertTrue(group.addServer(TestServers.serverModel("m2", TestServers.freePort())).isOK());
		assertTrue(group.createApplication("gapp", true, null).isOK());
		group.deployApplication("gapp");
		assertEquals(2, group.findApplication("gapp").getDeployStatus());
		ApplicationMBean app = JMX.newMBeanProxy(jmx, JMXHelper.newAppObjName(domain.findGroup("g1"), "gapp"),
				ApplicationMBean.class);
		// The samples.dir system property must name a directory that holds hello.ecd and
		// hello-patch.epd.
		String samples = System.getProperty("samples.dir") + File.separator;
		assertTrue(app.deployContributions(samples + "hello.ecd", false, false).isOK());
		assertTrue(app.deployContributionPatches(samples + "hello-patch.epd", false, false).isOK());
		// For an application of a group, switchToVersion returns a GroupOprStatusModel with one
		// entry per server.
		GroupOprStatusModel status = (GroupOprStatusModel) app.switchToVersion("com.example.hello", "1.0.0");
		// Only the two running members are checked, and each must have written version 1.0.0 into
		// its own working copy.
		for (int i = 0; i < 2; i++) {
			assertTrue(status.getServersStatus().get(i).isOK());
			assertTrue(FileUtils.readFileToString(new File(homes[i], "working/gapp/work/user/com.example.hello/hello.properties"),
					"UTF-8").contains("1.0.0"));
		}
	}
}
