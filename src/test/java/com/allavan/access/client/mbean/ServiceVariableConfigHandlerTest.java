/*
 * Checks that ServiceVariableConfigHandler loads the Property group as a map of names to values,
 * and that a changed map is written back to the file.
 */
package com.allavan.access.client.mbean;

import static org.junit.Assert.assertEquals;

import com.allavan.infra.config.Configuration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceVariableConfigHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void propertiesLoadAndChangedMapSavesBack() throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<configuration><module name=\"sv\" handler=\"" + ServiceVariableConfigHandler.class.getName()
				+ "\"><group name=\"Property\"><value key=\"a\">1</value><value key=\"b\">2</value></group>"
				+ "</module></configuration>").getBytes(StandardCharsets.UTF_8));
		ServiceVariableConfigHandler handler = new ServiceVariableConfigHandler(new Configuration[] { new Configuration(f.getPath()) });
		ServiceVariableConfigModel model = handler.doLoad();
		// Map equality ignores order, so only the name-value pairs are compared, not the order
		// they load in.
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("a", "1");
		expected.put("b", "2");
		assertEquals(expected, model.getServiceVariable());

		// The model's map is changed in place, removing a and adding c, and then saved through the
		// same handler.
		model.getServiceVariable().remove("a");
		model.getServiceVariable().put("c", "3");
		handler.doSave(model);
		expected.remove("a");
		expected.put("c", "3");
		// A new handler built from the path shows that the file itself now holds only b and c.
		assertEquals(expected, new ServiceVariableConfigHandler(new String[] { f.getPath() }).doLoad().getServiceVariable());
	}
}
