/*
 * Creates dynamic proxies that forward calls on a management interface to a named MBean. The
 * string-name overloads parse the name with ObjectName.getInstance, and the two-argument forms
 * target the local server from MBeanServerFactory. All paths end in
 * SubMBeanServerInvocationHandler.createProxyInstance, which first checks that the MBean is
 * registered. Failures are logged and rethrown as ManagementRuntimeException.
 */
package com.allavan.system.management;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.impl.MBeanServerInvocationHandlerFromJdk;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationEmitter;
import javax.management.ObjectName;

/**
 * 通过MBeanServerAccessor对MBeanServer进行访问
 */

public class MBeanServerAccessor{
	private static Logger log = LogFactory.getLogger(MBeanServerAccessor.class);

	private MBeanServerAccessor() {
        // no instances
	}
    
    /**
     * A malformed name is logged and rethrown wrapped, with the name as the message parameter.
     */
    public static < E > E newProxyInstance(String beanName, Class< E > proxyInterface)
	    throws ManagementRuntimeException {
		try {
			return newProxyInstance(ObjectName.getInstance(beanName), proxyInterface);
		} catch (MalformedObjectNameException e) {
			log.error("[BeanName={0}] form is wrong!", new Object[] { beanName }, e);
			throw new ManagementRuntimeException("[BeanName={0}] form is wrong!", new Object[] { beanName }, e);
		}
	}
	
	/**
	 * @param objectName
	 *            the name of the MBean within the local MBeanServer
	 * @param proxyInterface
	 *            the management interface of the MBean
	 */
	public static < E > E newProxyInstance(ObjectName objectName, Class< E > proxyInterface)
	    throws ManagementRuntimeException {
        // Uses the local MBeanServer, so the MBean must be registered there.
        return newProxyInstance(MBeanServerFactory.getMBeanServer(), objectName, proxyInterface);
	}
	
	public static < E > E newProxyInstance(MBeanServerConnection mbs, String beanName, Class< E > proxyInterface) {
		try {
			return newProxyInstance(mbs, ObjectName.getInstance(beanName), proxyInterface);
		} catch (MalformedObjectNameException e) {
			log.error("[BeanName={0}] form is wrong!", new Object[] { beanName }, e);
			throw new ManagementRuntimeException("[BeanName={0}] form is wrong!", new Object[] { beanName }, e);
		}
	}

	@SuppressWarnings("unchecked")
	public static < E > E newProxyInstance(MBeanServerConnection mbs, ObjectName objectName, Class< E > proxyInterface) {
		try {
			// Passing true means every proxy made here also implements NotificationEmitter. Any
			// exception, including the InstanceNotFoundException for an unregistered name, is
			// logged and wrapped.
			return (E) SubMBeanServerInvocationHandler.createProxyInstance(mbs, objectName, proxyInterface, true);
		} catch (Exception e) {
			log.error("[BeanName={0}] new proxy instance error!", new Object[] { objectName }, e);
			throw new ManagementRuntimeException("[BeanName={0}] new proxy instance error!", new Object[] { objectName },
			    e);
		}
	}

	/**
	 * Adds fallbacks for hashCode, equals and toString when the inherited invocation fails.
	 */
	private static class SubMBeanServerInvocationHandler extends MBeanServerInvocationHandlerFromJdk {
		private static final long serialVersionUID = -8209787363622193120L;

		public SubMBeanServerInvocationHandler(MBeanServerConnection connection, ObjectName objectName) {
			super(connection, objectName);
		}
		
		/**
		 * Create a proxy for the specified MBean.
		 * 
		 * @param connection
		 *            the MBeanServer or a remote MBeanServer connection
		 * @param objectName
		 *            the name of the MBean within the connection
		 * @param interfaceClass
		 *            the management interface of the MBean
		 * @param notificationBroadcaster
		 *            if (@code true) the returned proxy implements the
		 *            NotificationEmitter interface; if (@code false) it
		 *            does not.
		 **/
		@SuppressWarnings("unchecked")
		static Object createProxyInstance(MBeanServerConnection connection, ObjectName objectName, Class interfaceClass,
            boolean notificationBroadcaster) throws Exception {
			// Checked before building the proxy so an unregistered name fails at creation rather
			// than on first use.
			if (!connection.isRegistered(objectName)) {
                log.error("[objectName={0}] is not register!", new Object[] {objectName});
                throw new InstanceNotFoundException("[objectName=" + objectName.toString() + "] is not register!"); 
			}
			// A new handler is made for each proxy, bound to the given connection and name.
			InvocationHandler handler = new SubMBeanServerInvocationHandler(connection, objectName);
			Class< ? >[] interfaces;
			if (notificationBroadcaster) {
				interfaces = new Class< ? >[] { interfaceClass, NotificationEmitter.class };
			} else {
				interfaces = new Class< ? >[] { interfaceClass };
			}

			// The proxy is defined in the interface's own class loader.
			return Proxy.newProxyInstance(interfaceClass.getClassLoader(), interfaces, handler);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			try {
				return super.invoke(proxy, method, args);
			} catch (Throwable t) {
				// Object methods fall back to the handler itself when the remote call fails
				String methodName = method.getName();
				// hashCode and toString fall back to the handler's own values, and equals falls
				// back to proxy identity against the single argument. Any other method rethrows
				// the original Throwable unchanged.
				if (methodName.equals("hashCode") && method.getParameterTypes().length == 0)
					return this.hashCode();
				if (methodName.equals("equals") && method.getParameterTypes().length == 1)
					return (proxy == (args.length == 0 ? null : args[0]));
				if (methodName.equals("toString") && method.getParameterTypes().length == 0)
					return this.toString();
				throw t;
			}
		}
		
	
	}

    
}
