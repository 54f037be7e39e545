/*
 * Builds a sample home and writes a Hello bean entry and an openejb JNDI template into the
 * application's user-local configuration. It then asks EJBClient for a typed proxy and makes one
 * call through it.
 */
package com.allavan.access.client;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;

/**
 * EJBClient on an embedded OpenEJB container, which deploys HelloBean from the test classes.
 */
public class EJBClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the container sets JNDI system properties that other tests must not see */
	private Properties saved = (Properties) System.getProperties().clone();

	@After
	public void tearDown() {
		// The embedded home is released first, then the copy of the system properties taken when
		// the test instance was made is restored.
		ClientTestHome.release();
		System.setProperties(saved);
	}

	@Test
	public void configuredBeanGivesAWorkingProxy() throws Exception {
		ClientTestHome.use(tmp.newFolder("home"));
		Configuration conf = new Configuration(ApplicationContext.getInstance().getApplicationUserLocalConfigurationFile());
		// The Hello entry points at the openejb template and the remote JNDI name. The template
		// supplies the local initial context factory and the provider URL. save writes all of them
		// before the client is created.
		conf.getModule(EJBClient.EJBBEANS).setValue("Hello", EJBClient.JNDI_TEMPLATE_NAME, "openejb");
		conf.getModule(EJBClient.EJBBEANS).setValue("Hello", EJBClient.JNDI_NAME, "HelloBeanRemote");
		conf.getModule(EJBClient.JNDI_TEMPLATE).setValue("openejb", EJBClient.INITIAL_CONTEXT_FACTORY,
				"org.apache.openejb.core.LocalInitialContextFactory");
		conf.getModule(EJBClient.JNDI_TEMPLATE).setValue("openejb", EJBClient.PROVIDER_URL, "local");
		conf.save();

		EJBClient client = new EJBClient();
		try {
			assertEquals("hello ann", client.getBean("Hello", HelloRemote.class).hello("ann"));
		} finally {
			// close runs even when the call or assertion fails.
			client.close();
		}
	}
}
