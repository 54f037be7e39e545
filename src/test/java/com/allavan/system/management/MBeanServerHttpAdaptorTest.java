package com.allavan.system.management;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.allavan.ext.system.management.LocalMBeanServerFactory;

public class MBeanServerHttpAdaptorTest {

	@Test
	public void servesMBeanListAndFreesPortOnStop() throws Exception {
		ManagementTestSupport.registerSample("eos:type=test,name=httpSample");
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
		try {
			new Socket("127.0.0.1", port).close();
			fail("the adaptor still accepts connections after stop()");
		} catch (ConnectException expected) {
			// the port is free
		}
	}
}
