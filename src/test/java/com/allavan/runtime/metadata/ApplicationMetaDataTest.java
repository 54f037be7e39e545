/*
 * Checks the metadata that MetaDataHelper returns for the sample's two contributions and the
 * types, biz logic, pageflows and services in them. Three routes are tested: read locally, reached
 * as another server through JMX on the same admin port, and listed for each server of a domain.
 * Several helper calls are made only for their effect: they fill the application or contribution
 * metadata that the asserts then read. Errors are told apart by the bracketed code at the start of
 * the EOSRuntimeException message.
 */
package com.allavan.runtime.metadata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.Callable;

import javax.management.JMX;

import org.junit.Rule;
import org.junit.Test;

import com.allavan.ext.runtime.metadata.ApplicationMetaData;
import com.allavan.ext.runtime.metadata.ContributionMetaData;
import com.allavan.ext.runtime.metadata.ServerMetaData;
import com.allavan.runtime.SampleRuntime;
import com.allavan.runtime.metadata.ITypeMetaData.TypeMode;
import com.allavan.system.TestServers;
import com.allavan.system.domain.mbean.DomainMBean;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.impl.helper.JMXHelper;

/**
 * The metadata of the sample's contributions through MetaDataHelper: from this server, and from
 * the same server reached as another one over JMX, and of each server from a managed one.
 */
public class ApplicationMetaDataTest {

	@Rule
	public SampleRuntime sample = new SampleRuntime();

	@Test
	public void metadataOfTheSampleLocally() throws Exception {
		// The first server listed is this one, which is why its admin port equals the sample's.
		IServerMetaData server = MetaDataHelper.getManagedServerMetaDatas()[0];
		assertEquals(sample.adminPort, server.getAdminPort());
		IApplicationMetaData application = MetaDataHelper.getApplicationMetaDatas(server)[0];
		IContributionMetaData[] contributions = MetaDataHelper.getContributionMetaDatas(application);
		// The names come in this order: common first, then order, which requires it.
		assertArrayEquals(new String[] { "com.example.common", "com.example.order" }, application.getContributionNames());
		IContributionMetaData order = application.getContributionMetaData("com.example.order");
		assertSame(application, contributions[1].getApplicationMetaData());
		assertEquals("Order", order.getDisplayName());
		assertArrayEquals(new String[] { "com.example.common" }, order.getRequiredContributionNames());

		// The return value is ignored; the call fills the application's SDO URIs and types that
		// the next lines read.
		MetaDataHelper.getSDOTypeMetaDatas(application);
		assertArrayEquals(new String[] { "com.example.common" }, application.getSDOURIs());
		assertEquals(2, application.getSDOTypeNames().length);
		ISDOTypeMetaData type = application.getSDOTypeMetaData("com.example.common.Order");
		// The customer property resolves to the metadata of its own type.
		assertEquals("com.example.common.Customer", type.getPropertyMetaData("customer").getTypeMetaData().getName());
		assertTrue(type.getPropertyMetaData("item").isMany());

		IBizMetaData biz = MetaDataHelper.getBizMetaDatas(order)[0];
		assertSame(biz, order.getBizMetaData("com.example.order.addOrder"));
		assertArrayEquals(new String[] { "order", "notify" }, biz.getParameterNames());
		assertEquals("com.example.common.Order", biz.getParameterTypes()[0].getEntityName());
		assertEquals("java.lang.String", biz.getReturnTypes()[0].getJavaClassName());

		IPageFlowMetaData flow = MetaDataHelper.getPageFlowMetaDatas(order)[0];
		assertArrayEquals(new String[] { "submit", "search" }, flow.getActionNames());
		assertTrue(flow.getActionMetaData("search").getParameterMetaDatas()[0].isArray());

		// This call is made for its effect, which fills the service metadata that
		// getServiceMetaData reads.
		MetaDataHelper.getServiceMetaDatas(order);
		IOperationMetaData operation = order.getServiceMetaData("OrderService").getOperationMetaData("findOrder");
		assertEquals("java.lang.String", operation.getParameterTypes()[0].getJavaClassName());
		assertEquals(TypeMode.sdo, operation.getReturnTypes()[0].getMode());
		assertEquals("com.example.common.Order", operation.getReturnTypes()[0].getEntityName());

		try {
			// A null contribution must fail with code 17002010.
			MetaDataHelper.getBizMetaDatas(null);
			fail();
		} catch (EOSRuntimeException e) {
			assertTrue(e.getMessage().startsWith("[17002010]"));
		}
	}

	@Test
	public void metadataOfAnotherServerOverJmx() throws Exception {
		// Only the IP and admin port are set, so the sample server is reached as a remote one over
		// JMX.
		ServerMetaData other = new ServerMetaData();
		other.setIp("localhost");
		other.setAdminPort(sample.adminPort);
		IApplicationMetaData application = application(other);
		IContributionMetaData order = MetaDataHelper.getContributionMetaDatas(application)[1];
		assertEquals("com.example.order.orderFlow", MetaDataHelper.getPageFlowMetaDatas(order)[0].getName());
		assertEquals(2, MetaDataHelper.getSDOTypeMetaDatas(application).length);

		ContributionMetaData unknown = new ContributionMetaData();
		// The location exists in the sample but is not a loaded contribution, which gives code
		// 17002014.
		unknown.setLocation(sample.contribution("com.example.none").getPath());
		unknown.setApplicationMetaData(application);
		try {
			MetaDataHelper.getBizMetaDatas(unknown);
			fail();
		} catch (EOSRuntimeException e) {
			assertTrue(e.getMessage().startsWith("[17002014]"));
		}
	}

	@Test
	public void applicationsOfEachServerFromAManagedServer() throws Exception {
		// The sample runtime is stopped first. This test then runs an admin server in a separate
		// process and a managed server m1 in this VM.
		sample.stop();
		final int adminPort = TestServers.freePort();
		final int port = TestServers.freePort();
		Process admin = TestServers.startProcess(TestServers.newHome(new File(sample.home, "admin"), adminPort, null, 0),
				adminPort);
		try {
			// The callback is retried until addServer over JMX reports OK or the limit of 30
			// passes, which also covers the time the admin process needs to accept connections.
			assertTrue(TestServers.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return JMX.newMBeanProxy(TestServers.connect(adminPort), JMXHelper.newDomainObjName(),
							DomainMBean.class).addServer(TestServers.serverModel("m1", port)).isOK();
				}
			}, 30));
			// m1 is started here pointing at the admin's port, so this VM sees two servers with
			// the admin listed first.
			TestServers.startHere(TestServers.newHome(new File(sample.home, "m1"), port, "m1", adminPort));
			IServerMetaData[] servers = MetaDataHelper.getManagedServerMetaDatas();
			assertEquals(2, servers.length);
			assertTrue(servers[0].isAdminServer());
			for (IServerMetaData server : servers) {
				IApplicationMetaData application = MetaDataHelper.getApplicationMetaDatas(server)[0];
				assertEquals("sample", application.getName());
				// Called for its effect, which fills the contribution names counted next.
				MetaDataHelper.getContributionMetaDatas(application);
				assertEquals(2, application.getContributionNames().length);
			}
		} finally {
			// Both servers are stopped even when an assertion fails.
			TestServers.stopHere();
			admin.destroy();
		}
	}

	/**
	 * Builds application metadata from only a name and a server; the helpers fetch everything else
	 * from that server.
	 */
	private static IApplicationMetaData application(IServerMetaData server) {
		ApplicationMetaData application = new ApplicationMetaData();
		application.setName("sample");
		application.setServerMetaData(server);
		return application;
	}
}
