/*
 * Holds a reference node: an id, an entity name, a select object and expr, and, or and not lists,
 * each in a numbered slot of the ExtendedDataObjectImpl base. Its accessors have the same shape as
 * the matching ones in CriteriaTypeImpl, but the slot numbers differ (entity is 1 here, 0 there),
 * so indexes cannot be copied between the two classes.
 */
package com.allavan.das.entity.criteria.impl;

import com.allavan.das.entity.criteria.ExprType;
import com.allavan.das.entity.criteria.LogicType;
import com.allavan.das.entity.criteria.RefType;
import com.allavan.das.entity.criteria.SelectType;
import com.allavan.ext.data.sdo.DataUtil;
import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.Type;

import java.util.List;

public class RefTypeImpl extends ExtendedDataObjectImpl implements RefType {
	private static final long serialVersionUID = 2851551933884386888L;

    /**
     * The id takes slot 0, which shifts entity, select, expr, and, or and not up by one compared
     * with CriteriaTypeImpl.
     */
    private static final int _ID = 0; 
    private static final int _ENTITY = 1; 
    private static final int _SELECT = 2; 
    private static final int _EXPR = 3; 
    private static final int _AND = 4; 
    private static final int _OR = 5; 
    private static final int _NOT = 6; 

    /**
	 * Validates the object against the RefType TYPE.
	 */
	 protected void validate() {
		 validateType(RefType.TYPE);
	 }

    /**
	 * Create a new RefType instance.
	 * it will create the instance under the TYPE.
	 */          
    public RefTypeImpl() {
        // Binds an instance made with no argument to RefType.TYPE, the type validate checks
        // against.
        this(RefType.TYPE);       
    }

    /**
	 * Create a new RefType instance.
	 * it will create the instance under the sdoType given.
	 * @param sdoType the associated SDO Type with the class.
	 */
    public RefTypeImpl(Type sdoType) {
        super(sdoType);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<LogicType> get_and() {
        // Casts the slot 4 list unchecked to LogicType; or and not use the same element type in
        // slots 5 and 6.
        return (List<LogicType>) getList( _AND, true);
    }

    public String get_entity() {
        return DataUtil.toString( super.getByIndex(_ENTITY, true) );
    }

    @SuppressWarnings("unchecked")
    public java.util.List<ExprType> get_expr() {
        return (List<ExprType>) getList( _EXPR, true);
    }

    public String get_id() {
        return DataUtil.toString( super.getByIndex(_ID, true) );
    }

    @SuppressWarnings("unchecked")
    public java.util.List<LogicType> get_not() {
        return (List<LogicType>) getList( _NOT, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<LogicType> get_or() {
        return (List<LogicType>) getList( _OR, true);
    }

    public com.allavan.das.entity.criteria.SelectType get_select() {
        // The slot value is cast straight to SelectType with no DataUtil conversion, so another
        // stored type throws ClassCastException.
        return (SelectType) super.getByIndex(_SELECT, true) ;
    }

    public void set_and(java.util.List<LogicType> target) {
        super.setByIndex(_AND, target);
   }

    public void set_entity(String target) {
        super.setByIndex(_ENTITY, target);
   }

    public void set_expr(java.util.List<ExprType> target) {
        super.setByIndex(_EXPR, target);
   }

    public void set_id(String target) {
        // The id is stored as given; get_id converts it with DataUtil.toString only when it is
        // read.
        super.setByIndex(_ID, target);
   }

    public void set_not(java.util.List<LogicType> target) {
        super.setByIndex(_NOT, target);
   }

    public void set_or(java.util.List<LogicType> target) {
        super.setByIndex(_OR, target);
   }

    public void set_select(com.allavan.das.entity.criteria.SelectType target) {
        super.setByIndex(_SELECT, target);
   }

}
