package com.allavan.das.entity.criteria;

import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

/**
 * One ordering entry: a property and its sort direction.
 */
public interface OrderbyType extends DataObject {

	Type TYPE = ExtendedDataObjectImpl.defineType(OrderbyType.class, "criteria.xsd");

	/**
	 * Sort direction.
	 */
	enum SORT {
		ASC("asc"), DESC("desc");

		private final String value;

		SORT(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}

		/**
		 * Returns the constant of the text, null for null; unknown text is refused.
		 */
		public static SORT toEnum(String text) {
			if (text == null) {
				return null;
			}
			for (SORT e : values()) {
				if (e.value.equals(text)) {
					return e;
				}
			}
			throw new IllegalArgumentException("Unknown sort: " + text);
		}
	}

	String get_property();

	void set_property(String target);

	String get_sort();

	void set_sort(String target);

	SORT get_sortEnum();

	void set_sortEnum(SORT target);
}
