/*
 * Declares an SDO data object for one query, with typed accessors for each part of it. The lock is
 * offered both as its text and as a LOCK constant, which toEnum and value convert between.
 */
package com.allavan.das.entity.criteria;

import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.util.List;

/**
 * A query description: entity, projection, conditions, order-by, group, distinct, associations,
 * sub-query refs and lock mode.
 */
public interface CriteriaType extends DataObject {

	/**
	 * Set once, when the interface is initialised; if defineType throws, the interface fails to
	 * initialise and every later use of it fails.
	 */
	Type TYPE = ExtendedDataObjectImpl.defineType(CriteriaType.class, "criteria.xsd");

	/**
	 * Row-lock mode of the select.
	 */
	enum LOCK {
		/**
		 * Each constant carries its lowercase text, which toEnum matches exactly.
		 */
		NONE("none"), SHARE("share"), UPDATE("update");

		private final String value;

		LOCK(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}

		/**
		 * Returns the constant of the text, null for null; unknown text is refused.
		 */
		public static LOCK toEnum(String text) {
			if (text == null) {
				return null;
			}
			for (LOCK e : values()) {
				// The match is case-sensitive: "update" gives UPDATE, while "UPDATE" is refused.
				if (e.value.equals(text)) {
					return e;
				}
			}
			throw new IllegalArgumentException("Unknown lock: " + text);
		}
	}

	List<LogicType> get_and();

	void set_and(List<LogicType> target);

	List<LogicType> get_or();

	void set_or(List<LogicType> target);

	List<LogicType> get_not();

	void set_not(List<LogicType> target);

	List<ExprType> get_expr();

	void set_expr(List<ExprType> target);

	List<OrderbyType> get_orderby();

	void set_orderby(List<OrderbyType> target);

	List<RefType> get_ref();

	void set_ref(List<RefType> target);

	List<String> get_association();

	void set_association(List<String> target);

	String get_entity();

	void set_entity(String target);

	String get_group();

	void set_group(String target);

	boolean is_distinct();

	void set_distinct(boolean target);

	SelectType get_select();

	void set_select(SelectType target);

	String get_lock();

	void set_lock(String target);

	LOCK get_lockEnum();

	void set_lockEnum(LOCK target);
}
