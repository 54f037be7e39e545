/*
 * Starts an MBeanServerHttpAdaptor for the local MBean server on a free loopback port, fetches its
 * root page and stops the adaptor in a finally block. The page must be HTML and mention the Sample
 * MBean's name key. The test then retries binding a ServerSocket to the same port until the bind
 * succeeds.
 */
package com.allavan.system.management;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.allavan.ext.system.management.LocalMBeanServerFactory;

public class MBeanServerHttpAdaptorTest {

	@Test
	public void servesMBeanListAndFreesPortOnStop() throws Exception {
		ManagementTestSupport.registerSample("test:type=test,name=httpSample");
		int port = ManagementTestSupport.freePort();
		MBeanServerHttpAdaptor adaptor = new MBeanServerHttpAdaptor(LocalMBeanServerFactory.getLocalMBeanServer());
		adaptor.setHost("127.0.0.1");
		adaptor.setPort(port);
		adaptor.start();
		String page;
		try {
			InputStream in = new URL("http://127.0.0.1:" + port + "/").openStream();
			try {
				page = IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			adaptor.stop();
		}
		assertTrue(page, page.contains("<html") || page.contains("<HTML"));
		assertTrue(page, page.contains("name=httpSample"));
		// mx4j closes the listening socket on its own thread, shortly after stop() returns
		for (int i = 0; ; i++) {
			try {
				new ServerSocket(port).close();
				break;
			} catch (BindException stillBound) {
				// Allows up to 51 tries, 100 ms apart, which is about five seconds, before the
				// test fails.
				if (i == 50) {
					fail("the adaptor did not free its port after stop()");
				}
				Thread.sleep(100);
			}
		}
	}
}
