/*
 * Shared by the management tests: supplies a free port number and a Sample MBean registered once
 * under a given name in the local MBean server.
 */
package com.allavan.system.management;

import java.io.IOException;
import java.net.ServerSocket;

import javax.management.ObjectName;

import com.allavan.ext.system.management.LocalMBeanServerFactory;

final class ManagementTestSupport {

	private ManagementTestSupport() {
	}

	static int freePort() throws IOException {
		// Port 0 asks the system for any free port; the socket is closed and only the number is
		// returned.
		ServerSocket s = new ServerSocket(0);
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}

	/** Registers a Sample MBean in the local server unless it is there already. */
	static ObjectName registerSample(String name) throws Exception {
		ObjectName on = new ObjectName(name);
		if (!LocalMBeanServerFactory.getLocalMBeanServer().isRegistered(on)) {
			LocalMBeanServerFactory.getLocalMBeanServer().registerMBean(new Sample(), on);
		}
		return on;
	}
}
