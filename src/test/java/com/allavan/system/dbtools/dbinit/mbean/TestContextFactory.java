/*
 * Gives out JNDI contexts backed by the static BOUND map. getInitialContext returns a dynamic
 * Context proxy whose handler answers lookup from that map; any other call, close included,
 * returns null.
 */
package com.allavan.system.dbtools.dbinit.mbean;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

/**
 * Test JNDI provider: a flat in-memory map; lookup and close only.
 */
public class TestContextFactory implements InitialContextFactory {

	/**
	 * All contexts made by this factory share this map. Keys are compared with String.valueOf of
	 * the lookup argument, so tests must bind under that exact string.
	 */
	static final Map BOUND = new HashMap();

	public Context getInitialContext(Hashtable environment) {
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (!"lookup".equals(method.getName()))
							return null;
						Object o = BOUND.get(String.valueOf(args[0]));
						// A missing name throws NameNotFoundException rather than returning null,
						// as a JNDI lookup does.
						if (o == null)
							throw new NameNotFoundException(String.valueOf(args[0]));
						return o;
					}
				});
	}

}
