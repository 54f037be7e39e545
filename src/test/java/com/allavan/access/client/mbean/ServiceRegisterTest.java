/*
 * Runs ServiceRegister against the sample home's default data source with freshly created registry
 * tables. Two endpoints are registered and looked up by name and invoke type. One of them is then
 * updated and unregistered, leaving the other.
 */
package com.allavan.access.client.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.access.client.ClientTestHome;
import com.allavan.access.client.exception.ServiceNotFoundException;

public class ServiceRegisterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		ClientTestHome.use(tmp.newFolder("home"));
		ClientTestHome.initDatabase();
	}

	@After
	public void tearDown() {
		ClientTestHome.release();
	}

	@Test
	public void registerFindUpdateAndUnregister() throws Throwable {
		ServiceRegister register = new ServiceRegister();
		// The sample home names its data source default, and validateDatasource must succeed
		// before anything is registered.
		assertEquals("default", register.getDatasource());
		assertTrue(register.validateDatasource());
		register.registerService(endpoint("sample$Calc", "service"));
		register.registerService(endpoint("sample$Text", "biz"));

		// Lookups match both the name and the invoke type, so asking for Calc as biz finds
		// nothing.
		ServiceEndpoint calc = register.getServiceContext("sample$Calc", "service");
		assertEquals("8080", calc.getPort());
		assertEquals("sample$Calc", register.getRegisterService(calc.getGlobalId()).getServiceName());
		try {
			register.getServiceContext("sample$Calc", "biz");
			fail();
		} catch (ServiceNotFoundException e) {
			// registered as a service only
		}
		// The endpoint read back from the registry is changed and passed to updateService. A fresh
		// lookup then sees port 9090.
		calc.setPort("9090");
		register.updateService(calc);
		assertEquals("9090", register.getServiceContext("sample$Calc", "service").getPort());

		// Unregistering by name leaves only the Text endpoint among all registered ones.
		register.unRegisterService("sample$Calc");
		List<ServiceEndpoint> left = register.getAllRegisterService();
		assertEquals(1, left.size());
		assertEquals("sample$Text", left.get(0).getServiceName());
	}

	private static ServiceEndpoint endpoint(String name, String type) {
		ServiceEndpoint endpoint = new ServiceEndpoint("127.0.0.1", "http");
		endpoint.setPort("8080");
		endpoint.setContext("/sample");
		endpoint.setServiceName(name);
		endpoint.setInvokeType(type);
		return endpoint;
	}
}
