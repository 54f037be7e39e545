/*
 * Starts a server through the SampleRuntime rule and writes the two licences from
 * LicenseManagerTest into its home. It then calls the licence operations of the ServerDeployer
 * MBean over a JMX connection to the rule's admin port. Listing, viewing and deleting behave as
 * when LicenseManager is called directly. Updating to a new licence and restoring the older one
 * are both refused with a message mentioning the signature, and the licence in force stays
 * unchanged.
 */
package com.allavan.system.impl.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.management.JMX;

import org.junit.Rule;
import org.junit.Test;

import com.allavan.runtime.SampleRuntime;
import com.allavan.system.TestServers;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.license.LicenseModel;
import com.allavan.system.server.mbean.ServerDeployerMBean;

/**
 * A JMX client drives the licence jobs through the ServerDeployer MBean of a started server.
 */
public class ServerDeployerLicenseTest {

	@Rule
	public SampleRuntime runtime = new SampleRuntime();

	@Test
	public void licencesOverJmx() throws Exception {
		// The files are written after the rule has started the server, so the listing must read
		// the store at call time.
		File store = new File(runtime.home, "license");
		LicenseManagerTest.writeLicenses(store);
		ServerDeployerMBean deployer = JMX.newMBeanProxy(TestServers.connect(runtime.adminPort),
				JMXHelper.newServerDeployerObjName(), ServerDeployerMBean.class);

		LicenseModel[] licenses = deployer.listLicenses();
		assertEquals(2, licenses.length);
		assertTrue(licenses[0].isInUse());
		assertEquals(LicenseManagerTest.OLD, licenses[1].getLicenseFile().getName());
		assertFalse(licenses[1].isInUse());
		assertEquals(LicenseManagerTest.license("Standard"), deployer.viewLicense(LicenseManagerTest.OLD));

		try {
			deployer.updateLicense(LicenseManagerTest.license("Unlimited").getBytes("UTF-8"));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("signature")); // no key verifies it
		}
		try {
			deployer.restoreLicense(LicenseManagerTest.OLD);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("signature"));
		}
		assertEquals(LicenseManagerTest.license("Enterprise"), deployer.viewLicense(LicenseModel.LICENSE_FILE_NAME));

		deployer.deleteLicense(LicenseManagerTest.OLD);
		assertEquals(1, deployer.listLicenses().length);
	}
}
