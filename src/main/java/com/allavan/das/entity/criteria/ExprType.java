package com.allavan.das.entity.criteria;

import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

/**
 * One condition on a property: an operator with a value, a range, a pattern, a date part, another
 * property or a sub-query ref.
 */
public interface ExprType extends DataObject {

	Type TYPE = ExtendedDataObjectImpl.defineType(ExprType.class, "criteria.xsd");

	/**
	 * Comparison operator.
	 */
	enum OP {
		EQ("eq"), NE("ne"), GT("gt"), GE("ge"), LT("lt"), LE("le"), LIKE("like"), BETWEEN("between"),
		IN("in"), NOT_IN("notIn"), NULL("null"), NOT_NULL("notNull");

		private final String value;

		OP(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}

		/**
		 * Returns the constant of the text, null for null; unknown text is refused.
		 */
		public static OP toEnum(String text) {
			if (text == null) {
				return null;
			}
			for (OP e : values()) {
				if (e.value.equals(text)) {
					return e;
				}
			}
			throw new IllegalArgumentException("Unknown op: " + text);
		}
	}

	/**
	 * Where the wildcard of a like goes.
	 */
	enum LIKERULE {
		EXACT("exact"), START("start"), END("end"), ANYWHERE("anywhere");

		private final String value;

		LIKERULE(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}

		/**
		 * Returns the constant of the text, null for null; unknown text is refused.
		 */
		public static LIKERULE toEnum(String text) {
			if (text == null) {
				return null;
			}
			for (LIKERULE e : values()) {
				if (e.value.equals(text)) {
					return e;
				}
			}
			throw new IllegalArgumentException("Unknown likeRule: " + text);
		}
	}

	/**
	 * Which part of a date is matched.
	 */
	enum DATERULE {
		YEAR("year"), QUARTER("quarter"), MONTH("month");

		private final String value;

		DATERULE(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}

		/**
		 * Returns the constant of the text, null for null; unknown text is refused.
		 */
		public static DATERULE toEnum(String text) {
			if (text == null) {
				return null;
			}
			for (DATERULE e : values()) {
				if (e.value.equals(text)) {
					return e;
				}
			}
			throw new IllegalArgumentException("Unknown dateRule: " + text);
		}
	}

	String get_op();

	void set_op(String target);

	OP get_opEnum();

	void set_opEnum(OP target);

	String get_opProperty();

	void set_opProperty(String target);

	OP get_opPropertyEnum();

	void set_opPropertyEnum(OP target);

	String get_likeRule();

	void set_likeRule(String target);

	LIKERULE get_likeRuleEnum();

	void set_likeRuleEnum(LIKERULE target);

	String get_dateRule();

	void set_dateRule(String target);

	DATERULE get_dateRuleEnum();

	void set_dateRuleEnum(DATERULE target);

	String get_min();

	void set_min(String target);

	String get_max();

	void set_max(String target);

	String get_pattern();

	void set_pattern(String target);

	String get_ref();

	void set_ref(String target);

	String get_property();

	void set_property(String target);

	String get_value();

	void set_value(String target);

	int get_year();

	void set_year(int target);

	int get_quarter();

	void set_quarter(int target);

	int get_month();

	void set_month(int target);

	boolean is_processNullValue();

	void set_processNullValue(boolean target);
}
