/*
 * Loads engine settings from copies of the sample's system, user and user-local config files,
 * changes the timeout and source path, and saves them. A fresh handler over the same files then
 * loads them again. The check is that both changes persist, while settings never set still load as
 * null instead of being written out with values.
 */
package com.allavan.engine.core.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineConfigHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void changedSettingsSaveBackAndUnsetOnesStayUnset() throws Exception {
		File dir = tmp.newFolder();
		// Works on a temporary copy so doSave never rewrites the sample config in the source tree.
		FileUtils.copyDirectory(new File("src/main/server-home/working/sample/config"), dir);
		String[] files = { new File(dir, "sys-config.xml").getPath(), new File(dir, "user-config.xml").getPath(),
				new File(dir, "user-local-config.xml").getPath() };
		// The handler gets the files in system, user, user-local order; the same array is used
		// again for the reload.
		EngineConfigHandler handler = new EngineConfigHandler(files);
		EngineConfigModel model = handler.doLoad();
		assertEquals(30, model.getTimeout());
		model.setTimeout(45);
		model.setSourcepath("flows");
		handler.doSave(model);

		model = new EngineConfigHandler(files).doLoad();
		assertEquals(45, model.getTimeout());
		assertEquals("flows", model.getSourcepath());
		// Neither value is set in the sample files, and saving must not give them one.
		assertNull(model.getEndPage());
		assertNull(model.getAysnAutoChange());
	}
}
