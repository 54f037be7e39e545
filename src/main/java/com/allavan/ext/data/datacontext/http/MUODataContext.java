package com.allavan.ext.data.datacontext.http;

import com.allavan.data.datacontext.IMUODataContext;
import com.allavan.data.datacontext.ISessionMap;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.ext.data.common.ClassHelper;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * The MUO over a session, or over client data when it has no session. Values not set here are read
 * through from the session; set values stay here and mark their managed key as changed until the
 * MUO is flushed. A path such as "xpath:/user/name" or "user/name" sets a property of the object
 * under "user": a Map entry or a bean property. With autoCreatePath, missing objects on the path
 * are created from the type mapped to their path, else as HashMap.
 */
public class MUODataContext implements IMUODataContext, ISessionMap {

	public static final String USER_OBJECT_KEY = "userObject";

	private final String[] managedKeys;

	private final boolean[] changed;

	private final Map<String, Object> values = new HashMap<String, Object>();

	private final Map<String, String> typeMappings = new HashMap<String, String>();

	private final HttpSession session;

	private boolean autoCreatePath = false;

	public MUODataContext(String[] managedKeys) {
		this(managedKeys, null);
	}

	public MUODataContext(String[] managedKeys, HttpSession session) {
		this.managedKeys = managedKeys == null ? new String[0] : managedKeys;
		this.changed = new boolean[this.managedKeys.length];
		this.session = session;
	}

	public Object getRootObject() {
		return session;
	}

	public String[] getManagedKeys() {
		return managedKeys;
	}

	public boolean[] keysIsChanged() {
		return changed;
	}

	public IUserObject getUserObject() {
		return (IUserObject) get(USER_OBJECT_KEY);
	}

	public void setAutoCreatePath(boolean autoCreatePath) {
		this.autoCreatePath = autoCreatePath;
	}

	/**
	 * @param xpath a path in the form "xpath:/key/property"
	 * @param typeName the class created for a missing object at that path
	 */
	public void addTypeMapping(String xpath, String typeName) {
		typeMappings.put(normalize(xpath), typeName);
	}

	public Object get(String path) {
		String[] steps = normalize(path).split("/");
		Object value = values.containsKey(steps[0]) ? values.get(steps[0])
				: (session == null ? null : session.getAttribute(steps[0]));
		for (int i = 1; i < steps.length && value != null; i++) {
			value = getProperty(value, steps[i]);
		}
		return value;
	}

	public void set(String path, Object value) {
		String[] steps = normalize(path).split("/");
		int idx = Arrays.asList(managedKeys).indexOf(steps[0]);
		if (idx >= 0) {
			changed[idx] = true;
		}
		if (steps.length == 1) {
			values.put(steps[0], value);
			return;
		}
		Object parent = get(steps[0]);
		if (parent == null) {
			parent = create(steps[0]);
			values.put(steps[0], parent);
		}
		String at = steps[0];
		for (int i = 1; i < steps.length - 1; i++) {
			at = at + "/" + steps[i];
			Object child = getProperty(parent, steps[i]);
			if (child == null) {
				child = create(at);
				setProperty(parent, steps[i], child);
			}
			parent = child;
		}
		setProperty(parent, steps[steps.length - 1], value);
	}

	/** "xpath:/a/b" and "/a/b" become "a/b" */
	private static String normalize(String path) {
		if (path.startsWith("xpath:")) {
			path = path.substring("xpath:".length());
		}
		return path.startsWith("/") ? path.substring(1) : path;
	}

	private Object create(String path) {
		if (!autoCreatePath) {
			throw new IllegalArgumentException("no object at path '" + path + "'");
		}
		String typeName = typeMappings.get(path);
		if (typeName == null) {
			return new HashMap<String, Object>();
		}
		try {
			return ClassHelper.instantiateNewInstance(ClassHelper.forName(typeName));
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create type '" + typeName + "' for path '" + path + "'", e);
		}
	}

	private static Object getProperty(Object bean, String name) {
		if (bean instanceof Map) {
			return ((Map) bean).get(name);
		}
		try {
			PropertyDescriptor pd = descriptor(bean, name);
			return pd == null || pd.getReadMethod() == null ? null : pd.getReadMethod().invoke(bean);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read property '" + name + "'", e);
		}
	}

	private static void setProperty(Object bean, String name, Object value) {
		if (bean instanceof Map) {
			((Map) bean).put(name, value);
			return;
		}
		try {
			PropertyDescriptor pd = descriptor(bean, name);
			if (pd == null || pd.getWriteMethod() == null) {
				throw new IllegalArgumentException("no writable property '" + name + "' on " + bean.getClass());
			}
			pd.getWriteMethod().invoke(bean, value);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot write property '" + name + "'", e);
		}
	}

	private static PropertyDescriptor descriptor(Object bean, String name) throws Exception {
		for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
			if (pd.getName().equals(name)) {
				return pd;
			}
		}
		return null;
	}
}
