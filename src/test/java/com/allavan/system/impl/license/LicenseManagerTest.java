/*
 * Before each test, points the embedded server home at a temporary folder, reloads
 * EmbeddedSystemCache and writes two licence files into its license folder. The test checks what
 * LicenseManager lists and what viewLicense returns for them. It also checks that a path leaving
 * the store and deletion of the licence in force are refused, while the older licence can be
 * deleted. tearDown clears the property and reloads the cache so later tests in this JVM do not
 * see the temporary home. writeLicenses, license and OLD are package-level so that
 * ServerDeployerLicenseTest reuses the same files.
 */
package com.allavan.system.impl.license;

import static org.junit.Assert.assertArrayEquals;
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

import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.system.Constants;
import com.allavan.system.license.LicenseModel;

/**
 * The licence jobs as ServerDeployer calls them, on a server home with two licences.
 */
public class LicenseManagerTest {

	/**
	 * File name of the earlier licence. It differs from LICENSE_FILE_NAME, the name of the licence
	 * in force.
	 */
	static final String OLD = "license-20250101000000000.xml";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File store;

	@Before
	public void setUp() throws Exception {
		File home = tmp.newFolder("home");
		System.setProperty(Constants.EMBEDDED_SERVER_HOME, home.getPath());
		// The cache is reloaded after the property is set, so it reads the new home.
		EmbeddedSystemCache.getInstance().load(null);
		store = new File(home, "license");
		writeLicenses(store);
	}

	@After
	public void tearDown() {
		System.clearProperty(Constants.EMBEDDED_SERVER_HOME);
		EmbeddedSystemCache.getInstance().load(null);
	}

	/** A licence in force and an earlier one, for this server's product, with a signature. */
	static void writeLicenses(File store) throws Exception {
		FileUtils.writeStringToFile(new File(store, LicenseModel.LICENSE_FILE_NAME), license("Enterprise"), "UTF-8");
		FileUtils.writeStringToFile(new File(store, OLD), license("Standard"), "UTF-8");
	}

	/**
	 * Builds the XML of a licence for the product constant, version 1.0.0 and the given edition.
	 * The signature element is fixed text.
	 */
	static String license(String edition) {
		return "<license><productFamily>" + Constants.EOS_PRODUCT + "</productFamily><version>1.0.0</version><edition>"
				+ edition + "</edition><signature>MCwCFA==</signature></license>";
	}

	@Test
	public void listViewAndDelete() throws Exception {
		LicenseModel[] licenses = LicenseManager.listLicenses();
		assertEquals(2, licenses.length);
		// The licence in force is listed first, then the older one.
		assertEquals(LicenseModel.LICENSE_FILE_NAME, licenses[0].getLicenseFile().getName());
		assertTrue(licenses[0].isInUse());
		assertEquals("Enterprise", licenses[0].getEdition());
		assertFalse(licenses[1].isInUse());
		assertEquals(Constants.EOS_PRODUCT, licenses[1].getProductFamily());
		assertEquals("1.0.0", licenses[1].getVersion());
		assertEquals("Standard", licenses[1].getEdition());

		// viewLicense returns the stored text unchanged, so it equals what license built.
		assertEquals(license("Standard"), LicenseManager.viewLicense(OLD));
		try {
			LicenseManager.viewLicense("../config/config.xml");
			fail();
		} catch (RuntimeException e) {
			// outside the store
		}
		try {
			LicenseManager.deleteLicense(LicenseModel.LICENSE_FILE_NAME);
			fail();
		} catch (RuntimeException e) {
			assertTrue(new File(store, LicenseModel.LICENSE_FILE_NAME).isFile());
		}
		// Afterwards only the licence in force remains in the store.
		LicenseManager.deleteLicense(OLD);
		assertArrayEquals(new String[] { LicenseModel.LICENSE_FILE_NAME }, store.list());
	}
}
