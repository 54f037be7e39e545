package com.allavan.common.config;

import static org.junit.Assert.assertEquals;

import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.system.Constants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String oldHome = System.getProperty(Constants.EMBEDDED_SERVER_HOME);

	private String oldWorkDir = System.getProperty(Constants.EMBEDDED_SERVER_WORKDIR);

	@After
	public void restore() {
		restore(Constants.EMBEDDED_SERVER_HOME, oldHome);
		restore(Constants.EMBEDDED_SERVER_WORKDIR, oldWorkDir);
		EmbeddedSystemCache.getInstance().load(null);
	}

	private static void restore(String name, String value) {
		if (value == null) {
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}

	private static void write(File dir, String file, String module) throws Exception {
		Files.write(new File(dir, file).toPath(), ("<configuration><module name=\"" + module
				+ "\"><group name=\"g\"><value key=\"k\">" + file + "</value></group></module></configuration>")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void readsTheApplicationConfigurationFiles() throws Exception {
		File work = tmp.newFolder("work");
		File configDir = new File(work, "default" + File.separator + "config");
		configDir.mkdirs();
		write(configDir, "sys-config.xml", "S");
		write(configDir, "user-config.xml", "U");
		write(configDir, "user-local-config.xml", "EJBBeans");
		System.clearProperty(Constants.EMBEDDED_SERVER_HOME);
		System.setProperty(Constants.EMBEDDED_SERVER_WORKDIR, work.getPath());
		EmbeddedSystemCache.getInstance().load(tmp.getRoot().getPath());

		assertEquals("sys-config.xml", ConfigurationFactory.getSystemConfiguration().getConfigValue("S", "g", "k"));
		assertEquals("user-config.xml", ConfigurationFactory.getUserConfiguration().getConfigValue("U", "g", "k"));
		assertEquals("user-local-config.xml",
				ConfigurationFactory.getUserLocalConfiguration().getConfigValue("EJBBeans", "g", "k"));
	}
}
