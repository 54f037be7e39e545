/*
 * The projection of a query as an SDO object with six string lists: field for plain values, and
 * count, avg, sum, min and max for aggregates.
 */
package com.allavan.das.entity.criteria;

import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.util.List;

/**
 * Projection of a query: plain fields and aggregates, each a list of property names.
 */
public interface SelectType extends DataObject {

	Type TYPE = ExtendedDataObjectImpl.defineType(SelectType.class, "criteria.xsd");

	List<String> get_field();

	void set_field(List<String> target);

	List<String> get_count();

	void set_count(List<String> target);

	List<String> get_avg();

	void set_avg(List<String> target);

	List<String> get_sum();

	void set_sum(List<String> target);

	/**
	 * Here min and max are lists of property names to aggregate, unlike the single-valued range
	 * bounds of the same names in ExprType.
	 */
	List<String> get_min();

	void set_min(List<String> target);

	List<String> get_max();

	void set_max(List<String> target);
}
