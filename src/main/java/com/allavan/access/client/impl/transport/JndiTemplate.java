package com.allavan.access.client.impl.transport;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

import org.springframework.jndi.JndiCallback;

/**
 * A JNDI template that holds one initial context for all its lookups, made at the first one; the
 * owner closes it.
 */
public class JndiTemplate extends org.springframework.jndi.JndiTemplate {

	private Context context;

	public JndiTemplate(Properties environment) {
		super(environment);
	}

	public synchronized <T> T execute(JndiCallback<T> contextCallback) throws NamingException {
		if (context == null) {
			context = createInitialContext();
		}
		return contextCallback.doInContext(context);
	}

	/**
	 * The held context, or null before the first lookup.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * A new initial context of the template's environment.
	 */
	public Context createInitialContext() throws NamingException {
		return super.createInitialContext();
	}
}
