/*
 * Writes a log4j properties file that sends INFO and above to sys.log with the pattern level,
 * space, message. It registers that file through LogFactory, logs two INFO messages and one DEBUG,
 * and unregisters in a finally block. The file must then hold exactly the two INFO lines. In the
 * first, {0} and {1} are filled from the array while the braces inside the argument app{1} stay as
 * written. In the second, quotes and brackets pass through unchanged.
 */
package com.allavan.system.logging;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.allavan.system.log.LogFactory;

public class LoggingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configuredRepositoryWritesFormattedMessages() throws IOException {
		File log = new File(tmp.getRoot(), "sys.log");
		File config = tmp.newFile("log4j.properties");
		// Backslashes in the path become slashes because the properties format treats a backslash
		// as an escape.
		FileUtils.writeStringToFile(config, "log4j.rootLogger=INFO, f\n"
				+ "log4j.appender.f=org.apache.log4j.FileAppender\n"
				+ "log4j.appender.f.File=" + log.getAbsolutePath().replace('\\', '/') + "\n"
				+ "log4j.appender.f.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.appender.f.layout.ConversionPattern=%p %m%n\n", "UTF-8");
		// a logger handed out before configuration keeps working after it
		Logger logger = LogFactory.getLogger(LoggingTest.class);
		LogFactory.register(config.getAbsolutePath());
		try {
			logger.info("deployed {0} to {1}", new Object[] { "app{1}", "s1" });
			logger.info("weblogic cluster's admin server ['a']");
			logger.debug("hidden");
		} finally {
			LogFactory.unRegister();
		}
		assertEquals("INFO deployed app{1} to s1\nINFO weblogic cluster's admin server ['a']\n",
				FileUtils.readFileToString(log, Charset.forName("UTF-8")).replace("\r", ""));
	}
}
