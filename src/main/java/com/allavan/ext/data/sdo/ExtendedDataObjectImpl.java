package com.allavan.ext.data.sdo;

import commonj.sdo.Type;
import commonj.sdo.helper.XSDHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tuscany.sdo.impl.DynamicDataObjectImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Base of the static SDO data objects: the properties are reached by their index in the type.
 */
public abstract class ExtendedDataObjectImpl extends DynamicDataObjectImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Types defined so far, by XSD location. */
	private static final Map DEFINED = new HashMap();

	public ExtendedDataObjectImpl(Type sdoType) {
		super((EClass) sdoType);
	}

	/**
	 * Checks this object against its own type; called before it is serialized.
	 */
	protected abstract void validate();

	protected void validateType(Type type) {
		if (!type.isInstance(this)) {
			throw new IllegalStateException(getType().getName() + " is not an instance of " + type.getName());
		}
	}

	protected Object getByIndex(int propertyIndex, boolean resolve) {
		return eGet(feature(propertyIndex), resolve);
	}

	/**
	 * Sets the property; a List replaces the whole many-valued property.
	 */
	protected void setByIndex(int propertyIndex, Object value) {
		set(propertyIndex, value);
	}

	/**
	 * Returns the live list of a many-valued property.
	 */
	protected List getList(int propertyIndex, boolean resolve) {
		return (List) eGet(feature(propertyIndex), resolve);
	}

	private EStructuralFeature feature(int propertyIndex) {
		return (EStructuralFeature) getType().getProperties().get(propertyIndex);
	}

	public Object writeReplace() throws ObjectStreamException {
		validate();
		return super.writeReplace();
	}

	/**
	 * Returns the type named like the interface, from an XSD beside it. The XSD is defined once in
	 * the default helper context; its types then create instances of <package>.impl.<type>Impl.
	 */
	public static synchronized Type defineType(Class iface, String xsd) {
		URL url = iface.getResource(xsd);
		if (url == null) {
			throw new IllegalStateException("XSD not found: " + xsd);
		}
		List types = (List) DEFINED.get(url.toString());
		if (types == null) {
			try {
				InputStream in = url.openStream();
				try {
					types = XSDHelper.INSTANCE.define(in, url.toString());
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + url + ": " + e);
			}
			if (!types.isEmpty()) {
				((EClass) types.get(0)).getEPackage().setEFactoryInstance(
						new ImplFactory(iface.getPackage().getName() + ".impl.", iface.getClassLoader()));
			}
			DEFINED.put(url.toString(), types);
		}
		for (Iterator it = types.iterator(); it.hasNext();) {
			Type type = (Type) it.next();
			if (type.getName().equals(iface.getSimpleName())) {
				return type;
			}
		}
		throw new IllegalStateException("No type " + iface.getSimpleName() + " in " + url);
	}

	/**
	 * Creates the Impl class of a type where there is one, else a dynamic data object.
	 */
	private static class ImplFactory extends DynamicDataObjectImpl.FactoryImpl {

		private final String prefix;

		private final ClassLoader loader;

		ImplFactory(String prefix, ClassLoader loader) {
			this.prefix = prefix;
			this.loader = loader;
		}

		public EObject basicCreate(EClass eClass) {
			Class implClass;
			try {
				implClass = Class.forName(prefix + eClass.getName() + "Impl", true, loader);
			} catch (ClassNotFoundException e) {
				return super.basicCreate(eClass);
			}
			try {
				return (EObject) implClass.getConstructor(new Class[] { Type.class }).newInstance(new Object[] { eClass });
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create " + implClass.getName() + ": " + e);
			}
		}
	}
}
