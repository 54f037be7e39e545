/*
 * Checks that HandleAccessConfigHandler reads the class attributes of the handler elements in
 * document order. Saving a new list must replace them and leave other elements in place.
 */
package com.allavan.access.client.mbean;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HandleAccessConfigHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadListsHandlersAndSaveRewritesFile() throws Exception {
		File f = tmp.newFile("handler-access.xml");
		Files.write(f.toPath(), "<handlers><handler class=\"a.A\"/><other/><handler class=\"b.B\"/></handlers>"
				.getBytes(StandardCharsets.UTF_8));
		HandleAccessConfigModel model = new HandleAccessConfigHandler(f.getPath()).doLoad();
		// The other element is skipped, so only a.A and b.B are listed.
		assertEquals(Arrays.asList("a.A", "b.B"), model.getHandle());

		model.setHandle(new ArrayList<String>(Arrays.asList("b.B", "c.C")));
		new HandleAccessConfigHandler(f.getPath()).doSave(model);
		assertEquals(Arrays.asList("b.B", "c.C"), new HandleAccessConfigHandler(f.getPath()).doLoad().getHandle());
		// Splitting on <other and subtracting one counts its occurrences. Exactly one means save
		// kept the element and did not copy it.
		assertEquals(1, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("<other").length - 1);
	}
}
