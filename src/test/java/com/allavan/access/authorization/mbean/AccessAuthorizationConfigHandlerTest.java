/*
 * Checks how AccessAuthorizationConfigHandler installs the checked handler and resource factory
 * named in a module's Provider group. Each call to apply writes a fresh temporary configuration
 * file, then loads and applies it. The two provider singletons keep their state from one apply to
 * the next, so the second apply is judged against what the first one installed.
 */
package com.allavan.access.authorization.mbean;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allavan.access.authorization.AccessedResourceCheckedHandlerProvider;
import com.allavan.access.authorization.AccessedResourceCustomFactoryProvider;
import com.allavan.access.authorization.IAccessedResourceCheckedHandler;
import com.allavan.access.authorization.IAccessedResourceCustomFactory;
import com.allavan.runtime.core.TraceLoggerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessAuthorizationConfigHandlerTest {

	public static class Checker implements IAccessedResourceCheckedHandler {
	}

	public static class Factory implements IAccessedResourceCustomFactory {
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a one-module file whose Provider group holds the two strings exactly as given, runs
	 * doLoad and then doApply on a handler built from that single path. The strings go into the
	 * XML text unescaped, so they must be plain class names or blanks.
	 */
	private void apply(String checkedHandler, String factory) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), ("<configuration><module name=\"auth\" handler=\"" + AccessAuthorizationConfigHandler.class.getName()
				+ "\"><group name=\"Provider\"><value key=\"CheckedHandler\">" + checkedHandler
				+ "</value><value key=\"ResourceFactory\">" + factory + "</value></group></module></configuration>")
				.getBytes(StandardCharsets.UTF_8));
		AccessAuthorizationConfigHandler handler = new AccessAuthorizationConfigHandler(new String[] { f.getPath() });
		handler.doApply(handler.doLoad());
	}

	@Test
	public void classNamesInstallBlankClearsUnknownIsNotInstalled() throws Exception {
		apply(Checker.class.getName(), Factory.class.getName());
		assertTrue(AccessedResourceCheckedHandlerProvider.getHandler() instanceof Checker);
		assertTrue(AccessedResourceCustomFactoryProvider.getFactory() instanceof Factory);

		// Collects the rendered messages of the handler's log4j logger, so the test can see the
		// error logged for the class name that cannot be found.
		final List<String> errors = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				errors.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		TraceLoggerFactory.getLogger(AccessAuthorizationConfigHandler.class).addAppender(appender);
		IAccessedResourceCheckedHandler installed = AccessedResourceCheckedHandlerProvider.getHandler();
		// The appender is removed in finally, so a failing apply does not leave it attached to the
		// shared logger.
		try {
			apply("no.such.Checker", " ");
		} finally {
			TraceLoggerFactory.getLogger(AccessAuthorizationConfigHandler.class).removeAppender(appender);
		}
		// After the second apply, the unknown checker class leaves the earlier handler installed
		// and its name appears in a logged message. The factory value, a single space, clears the
		// factory to null.
		assertSame(installed, AccessedResourceCheckedHandlerProvider.getHandler());
		assertTrue(errors.toString().contains("no.such.Checker"));
		assertNull(AccessedResourceCustomFactoryProvider.getFactory());
	}
}
