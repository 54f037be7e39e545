package com.allavan.das.entity.criteria.impl;

import com.allavan.das.entity.criteria.ExprType;
import com.allavan.das.entity.criteria.LogicType;
import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.Type;

import java.util.List;

/**
 * Boolean grouping node. and, or and not hold nested LogicType lists, so groups can contain
 * further groups; expr holds the leaf expressions.
 */
public class LogicTypeImpl extends ExtendedDataObjectImpl implements LogicType {

	private static final long serialVersionUID = 2942960789756216552L;

    /**
     * These indexes start with _AND at 0, unlike CriteriaTypeImpl and RefTypeImpl, where the same
     * names carry other numbers.
     */
    private static final int _AND = 0; 
    private static final int _OR = 1; 
    private static final int _NOT = 2; 
    private static final int _EXPR = 3; 

    /**
	 * Validates the object against the LogicType TYPE.
	 */
	 protected void validate() {
		 // Always validates against LogicType.TYPE, whatever sdoType the constructor received.
		 validateType(LogicType.TYPE);
	 }

    /**
	 * Create a new LogicType instance.
	 * it will create the instance under the TYPE.
	 */          
    public LogicTypeImpl() {
        this(LogicType.TYPE);       
    }

    /**
	 * Create a new LogicType instance.
	 * it will create the instance under the sdoType given.
	 * @param sdoType the associated SDO Type with the class.
	 */
    public LogicTypeImpl(Type sdoType) {
        super(sdoType);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<LogicType> get_and() {
        // The unchecked cast assumes the property holds LogicType elements; nothing here checks
        // the element type.
        return (List<LogicType>) getList( _AND, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<ExprType> get_expr() {
        return (List<ExprType>) getList( _EXPR, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<LogicType> get_not() {
        return (List<LogicType>) getList( _NOT, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<LogicType> get_or() {
        return (List<LogicType>) getList( _OR, true);
    }

    public void set_and(java.util.List<LogicType> target) {
        super.setByIndex(_AND, target);
   }

    public void set_expr(java.util.List<ExprType> target) {
        super.setByIndex(_EXPR, target);
   }

    public void set_not(java.util.List<LogicType> target) {
        super.setByIndex(_NOT, target);
   }

    public void set_or(java.util.List<LogicType> target) {
        super.setByIndex(_OR, target);
   }

}
