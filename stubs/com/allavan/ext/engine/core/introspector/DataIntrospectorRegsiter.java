package com.allavan.ext.engine.core.introspector;

import com.allavan.ext.data.common.ClassHelper;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the logic-flow engine's stand-in: one introspector for every class, which turns beans
 * into Maps of their readable properties and client Maps into property paths.
 */
public class DataIntrospectorRegsiter {

	private static final IDataIntrospector BEANS = new IDataIntrospector() {

		public Object unIntrospector(Object javaObj) {
			if (javaObj == null || ClassHelper.isBasicType(javaObj.getClass())) {
				return javaObj;
			}
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			try {
				if (javaObj instanceof Map) {
					for (Object o : ((Map) javaObj).entrySet()) {
						Map.Entry e = (Map.Entry) o;
						out.put(String.valueOf(e.getKey()), unIntrospector(e.getValue()));
					}
					return out;
				}
				for (PropertyDescriptor pd : Introspector.getBeanInfo(javaObj.getClass(), Object.class)
						.getPropertyDescriptors()) {
					if (pd.getReadMethod() != null) {
						out.put(pd.getName(), unIntrospector(pd.getReadMethod().invoke(javaObj)));
					}
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("cannot read " + javaObj.getClass(), e);
			}
			return out;
		}

		public void introspector(Object clientData, String varName, Map out) {
			if (!(clientData instanceof Map)) {
				out.put(varName, clientData);
				return;
			}
			for (Iterator it = ((Map) clientData).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				introspector(e.getValue(), varName + "/" + e.getKey(), out);
			}
		}
	};

	public static IDataIntrospector getIntrospector(Class<?> clazz) {
		return BEANS;
	}
}
