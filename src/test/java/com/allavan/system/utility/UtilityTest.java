/*
 * Checks single helpers in isolation: JNDI property mapping and bind errors, a round trip of a
 * properties file, XPath syntax checking, and exception classification.
 */
package com.allavan.system.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.naming.NamingException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void jndiPropertiesDropThePrefixAndApplyTheSpecialKeys() {
		Properties in = new Properties();
		in.setProperty("jndi.java.naming.security.principal", "admin");
		in.setProperty("jndi_class", "my.Factory");
		in.setProperty("jndi_url", "iiop://h:1");
		in.setProperty("other", "x");
		Properties out = NamingHelper.getJndiProperties(in);
		assertEquals("admin", out.getProperty("java.naming.security.principal"));
		assertEquals("my.Factory", out.getProperty("java.naming.factory.initial"));
		assertEquals("iiop://h:1", out.getProperty("java.naming.provider.url"));
		assertEquals(3, out.size());
	}

	@Test(expected = NamingException.class)
	public void bindFailureReachesTheCaller() throws NamingException {
		// no provider is configured, so the default context cannot bind
		NamingHelper.bind(NamingHelper.getInitialContext(new Properties()), "x", "v");
	}

	@Test
	public void propertiesSaveAndLoadBack() throws IOException {
		File file = new File(tmp.getRoot(), "a.properties");
		Properties props = new Properties();
		props.setProperty("k", "v");
		ResourceBundleUtil.saveProperties(props, file);
		assertEquals(props, ResourceBundleUtil.loadProperties(file.getAbsolutePath()));
		// A missing file yields empty properties instead of an exception.
		assertTrue(ResourceBundleUtil.loadPropertiesQuietly(new File(tmp.getRoot(), "none")).isEmpty());
	}

	@Test
	public void xpathValidity() {
		assertTrue(XPathUtil.isValid("sql/moudle[@name='a']"));
		// Malformed and null expressions both count as invalid.
		assertFalse(XPathUtil.isValid("sql/[["));
		assertFalse(XPathUtil.isValid(null));
	}

	@Test
	public void exceptionKinds() {
		assertTrue(ExceptionUtil.isCheckedException(new IOException()));
		// An Error is not a checked exception. An empty throws clause admits no checked exception.
		assertFalse(ExceptionUtil.isCheckedException(new Error()));
		assertTrue(ExceptionUtil.isCompatibleWithThrowsClause(new java.io.FileNotFoundException(),
				new Class[] { IOException.class }));
		assertFalse(ExceptionUtil.isCompatibleWithThrowsClause(new IOException(), new Class[0]));
	}
}
