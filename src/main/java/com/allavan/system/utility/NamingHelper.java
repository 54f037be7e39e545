/*
 * Turns an application Properties object into a JNDI environment and uses it to open an
 * InitialContext or to rebind a name. getJndiProperties is the shared step: it keeps the
 * "jndi."-prefixed keys without their prefix and maps jndi_class and jndi_url onto the standard
 * factory and provider URL keys. getInitialContext then hands that result to the InitialContext
 * constructor.
 */
package com.allavan.system.utility;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class NamingHelper {
	
	private NamingHelper() {
	}
	
	public static InitialContext getInitialContext(Properties properties) throws NamingException {
		 Hashtable hash = getJndiProperties(properties);
	        try {
	            // With no mapped keys, the no-argument constructor is used, so the default JNDI
	            // environment applies.
	            return (hash.size() == 0) ? new InitialContext() : new InitialContext(hash);
	        }
	        catch (NamingException e) {
	            throw e;
	        }
	}
	
    public static void bind(Context context, String bindingName, Object value) throws NamingException {
        try {
            // rebind replaces any existing binding under the name instead of failing as bind
            // would.
            context.rebind(bindingName, value);
        }
        catch (NamingException e) {
            throw e;
        }
    }
    
    public static Properties getJndiProperties(Properties properties) {
        HashSet specialProps = new HashSet();
        specialProps.add("jndi_class");
        specialProps.add("jndi_url");

        Properties newProperties = new Properties();
        Iterator iterator = properties.keySet().iterator();

        while (iterator.hasNext()) {
            // Every key must be a String; any other key type throws ClassCastException here.
            String key = (String) iterator.next();

            // Matches keys that start with "jndi.". The prefix is then
            // dropped, so "jndi.java.naming.security.principal" becomes
            // "java.naming.security.principal".
            if (key.startsWith("jndi.") && !specialProps.contains(key)) {
                newProperties.setProperty(key.substring("jndi".length() + 1), properties.getProperty(key));
            }
        }

        String jndiClass = properties.getProperty("jndi_class");
        String jndiURL = properties.getProperty("jndi_url");

        if (jndiClass != null) {
            // Runs after the loop, so jndi_class wins over a "jndi.java.naming.factory.initial"
            // entry; jndi_url likewise overrides the provider URL.
            newProperties.put("java.naming.factory.initial", jndiClass);
        }

        if (jndiURL != null) {
            newProperties.put("java.naming.provider.url", jndiURL);
        }

        return newProperties;
    }


	
}
