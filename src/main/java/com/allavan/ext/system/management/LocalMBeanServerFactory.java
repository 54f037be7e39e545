package com.allavan.ext.system.management;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/**
 * Gives the one local MBeanServer of this JVM (the platform MBeanServer).
 */
public class LocalMBeanServerFactory {

	private LocalMBeanServerFactory() {
	}

	public static MBeanServer getLocalMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}
}
