/*
 * Checks that the access channel handler and the access security setting handler keep passwords
 * encrypted in the file while the loaded model shows them in clear. A changed model must also save
 * and reload with every value intact. Each test writes its own one-group module file and uses
 * separate handler instances for load, save and reload, so nothing carries over in memory.
 */
package com.allavan.access.client.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allavan.access.client.mbean.AccessChannelSecurityConfigModel.AccessChannelSecurityItem;
import com.allavan.access.client.mbean.AccessSecuritySettingConfigModel.AccessSecuritySettingItem;
import com.allavan.infra.config.Configuration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessSecurityConfigHandlersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps the raw group XML in a one-module file for the given handler class and returns the
	 * file's path.
	 */
	private String write(String handler, String groups) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<configuration><module name=\"m\" handler=\"" + handler + "\">" + groups
				+ "</module></configuration>").getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void channelPasswordIsEncryptedOnDiskAndModelRoundTrips() throws Exception {
		String file = write(AccessChannelSecurityConfigHandler.class.getName(),
				"<group name=\"ch1\"><value key=\"password\">secret</value><value key=\"ip\">127.0.0.1</value></group>");
		// Loading alone changes the file. Afterwards the file holds the {3DES} marker and no clear
		// password, while the model holds the clear value.
		AccessChannelSecurityConfigModel model = new AccessChannelSecurityConfigHandler(new String[] { file }).doLoad();
		assertEquals("secret", model.getItems().get("ch1").getPassword());
		assertTrue(read(file).contains("{3DES}"));
		assertFalse(read(file).contains("secret"));

		// Only the port is changed. The reload must still give the original password and ip, so
		// saving writes back the untouched fields too.
		model.getItems().get("ch1").setPort("8080");
		new AccessChannelSecurityConfigHandler(new String[] { file }).doSave(model);
		AccessChannelSecurityItem item = new AccessChannelSecurityConfigHandler(new String[] { file }).doLoad().getItems().get("ch1");
		assertEquals("secret", item.getPassword());
		assertEquals("127.0.0.1", item.getIp());
		assertEquals("8080", item.getPort());
	}

	@Test
	public void settingPasswordIsEncryptedOnDiskAndModelRoundTrips() throws Exception {
		String file = write(AccessSecuritySettingConfigHandler.class.getName(),
				"<group name=\"s1\"><value key=\"user\">u</value><value key=\"password\">secret</value>"
						+ "<value key=\"isAllowAnonymous\">true</value></group>");
		// This handler is built from Configuration objects, while the channel handler above was
		// built from paths. The test uses both constructors.
		AccessSecuritySettingConfigModel model = new AccessSecuritySettingConfigHandler(
				new Configuration[] { new Configuration(file) }).doLoad();
		// Setting items are read by position; s1 is the only group, so it sits at index 0.
		assertEquals("secret", model.getItems().get(0).getPassword());
		assertTrue(read(file).contains("{3DES}"));
		// isAllowAnonymous must still be in the file after loading, and the reload below expects
		// its value true.
		assertTrue(read(file).contains("isAllowAnonymous"));

		model.getItems().get(0).setNeedAuthention("true");
		new AccessSecuritySettingConfigHandler(new Configuration[] { new Configuration(file) }).doSave(model);
		AccessSecuritySettingItem item = new AccessSecuritySettingConfigHandler(
				new Configuration[] { new Configuration(file) }).doLoad().getItems().get(0);
		assertEquals("s1", item.getName());
		assertEquals("u", item.getUser());
		assertEquals("secret", item.getPassword());
		assertEquals("true", item.getNeedAuthention());
		assertEquals("true", item.getIsAllowAnonymous());
	}
}
