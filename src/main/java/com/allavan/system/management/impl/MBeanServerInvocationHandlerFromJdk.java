/*
 * The constructor only hands the connection and ObjectName to the JDK handler, so proxies built
 * with this class forward calls exactly as that handler does.
 */
package com.allavan.system.management.impl;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;

/**
 * The JDK's MBeanServerInvocationHandler, open for subclasses of this project.
 */
public class MBeanServerInvocationHandlerFromJdk extends MBeanServerInvocationHandler {

	public MBeanServerInvocationHandlerFromJdk(MBeanServerConnection connection, ObjectName objectName) {
		super(connection, objectName);
	}
}
