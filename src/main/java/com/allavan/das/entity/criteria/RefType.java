/*
 * A sub-query as an SDO object: id and entity identify it, select gives its projection, and expr
 * with the and, or and not groups gives its conditions in the same shape a LogicType group uses.
 */
package com.allavan.das.entity.criteria;

import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.util.List;

/**
 * A sub-query with its own id, entity, select and conditions.
 */
public interface RefType extends DataObject {

	Type TYPE = ExtendedDataObjectImpl.defineType(RefType.class, "criteria.xsd");

	String get_id();

	void set_id(String target);

	String get_entity();

	void set_entity(String target);

	SelectType get_select();

	void set_select(SelectType target);

	List<ExprType> get_expr();

	void set_expr(List<ExprType> target);

	List<LogicType> get_and();

	void set_and(List<LogicType> target);

	List<LogicType> get_or();

	void set_or(List<LogicType> target);

	List<LogicType> get_not();

	void set_not(List<LogicType> target);
}
