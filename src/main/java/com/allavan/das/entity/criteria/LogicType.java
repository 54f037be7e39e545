/*
 * A nestable SDO condition group: the and, or and not lists hold further LogicType groups, and
 * expr holds the leaf ExprType conditions, so criteria form a tree of any depth.
 */
package com.allavan.das.entity.criteria;

import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.util.List;

/**
 * An and/or/not group of expressions and further groups.
 */
public interface LogicType extends DataObject {

	Type TYPE = ExtendedDataObjectImpl.defineType(LogicType.class, "criteria.xsd");

	List<LogicType> get_and();

	void set_and(List<LogicType> target);

	List<LogicType> get_or();

	void set_or(List<LogicType> target);

	List<LogicType> get_not();

	void set_not(List<LogicType> target);

	List<ExprType> get_expr();

	void set_expr(List<ExprType> target);
}
