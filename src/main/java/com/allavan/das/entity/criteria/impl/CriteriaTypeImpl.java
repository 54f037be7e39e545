/*
 * Stores one criteria node as a data object whose properties sit in numbered slots of the
 * ExtendedDataObjectImpl base, read through getByIndex or getList and written through setByIndex.
 * Scalar getters pass the slot value through DataUtil converters, and list getters cast the slot's
 * list to its element type. The lock slot is reachable both as raw text and as the LOCK enum, so
 * both forms read and write one stored value.
 */
package com.allavan.das.entity.criteria.impl;

import com.allavan.das.entity.criteria.CriteriaType;
import com.allavan.das.entity.criteria.ExprType;
import com.allavan.das.entity.criteria.LogicType;
import com.allavan.das.entity.criteria.OrderbyType;
import com.allavan.das.entity.criteria.RefType;
import com.allavan.das.entity.criteria.SelectType;
import com.allavan.ext.data.sdo.DataUtil;
import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.Type;

import java.util.List;

public class CriteriaTypeImpl extends ExtendedDataObjectImpl implements CriteriaType {

	private static final long serialVersionUID = -4262945024157463954L;

    /**
     * Slot indexes used by every accessor of a property; the entity getter and setter both pass 0,
     * so changing a number moves both accessors to another slot together.
     */
    private static final int _ENTITY = 0; 
    private static final int _SELECT = 1; 
    private static final int _EXPR = 2; 
    private static final int _AND = 3; 
    private static final int _OR = 4; 
    private static final int _NOT = 5; 
    private static final int _ORDER = 6; 
    private static final int _ORDERBY = 7; 
    private static final int _GROUP = 8; 
    private static final int _DISTINCT = 9; 
    private static final int _ASSOCIATION = 10; 
    private static final int _REF = 11; 
    private static final int _LOCK = 12; 

    /**
	 * Validates the object against the CriteriaType TYPE.
	 */
	 protected void validate() {
		 // Checks against CriteriaType.TYPE even when the instance was built with a different Type
		 // through the one-argument constructor.
		 validateType(CriteriaType.TYPE);
	 }

    /**
	 * Create a new CriteriaType instance.
	 * it will create the instance under the TYPE.
	 */          
    public CriteriaTypeImpl() {
        // Delegates to the Type constructor, so an instance made with no argument is bound to
        // CriteriaType.TYPE.
        this(CriteriaType.TYPE);       
    }

    /**
	 * Create a new CriteriaType instance.
	 * it will create the instance under the sdoType given.
	 * @param sdoType the associated SDO Type with the class.
	 */
    public CriteriaTypeImpl(Type sdoType) {
        super(sdoType);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<LogicType> get_and() {
        // Returns the slot's list cast unchecked to LogicType elements; the and, or and not lists
        // share this element type but use separate slots 3, 4 and 5.
        return (List<LogicType>) getList( _AND, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<String> get_association() {
        return (List<String>) getList( _ASSOCIATION, true);
    }

    public String get_entity() {
        return DataUtil.toString( super.getByIndex(_ENTITY, true) );
    }

    @SuppressWarnings("unchecked")
    public java.util.List<ExprType> get_expr() {
        return (List<ExprType>) getList( _EXPR, true);
    }

    public String get_group() {
        return DataUtil.toString( super.getByIndex(_GROUP, true) );
    }

    public CriteriaType.LOCK get_lockEnum() {
        Object v = super.getByIndex(_LOCK, true);
        // An empty lock slot yields null instead of reaching toEnum; otherwise the stored value is
        // turned into text and mapped back to the enum.
        if (v == null) { return null; } return (CriteriaType.LOCK.toEnum(DataUtil.toString(v)) );
    }

    @SuppressWarnings("unchecked")
    public java.util.List<LogicType> get_not() {
        return (List<LogicType>) getList( _NOT, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<LogicType> get_or() {
        return (List<LogicType>) getList( _OR, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<OrderbyType> get_orderby() {
        return (List<OrderbyType>) getList( _ORDERBY, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<RefType> get_ref() {
        return (List<RefType>) getList( _REF, true);
    }

    public com.allavan.das.entity.criteria.SelectType get_select() {
        // No DataUtil conversion here: the slot value is cast directly, so a stored object that is
        // not a SelectType throws ClassCastException.
        return (SelectType) super.getByIndex(_SELECT, true) ;
    }

    public boolean is_distinct() {
        return DataUtil.toBoolean( super.getByIndex(_DISTINCT, true) );
    }

    public void set_and(java.util.List<LogicType> target) {
        super.setByIndex(_AND, target);
   }

    public void set_association(java.util.List<String> target) {
        super.setByIndex(_ASSOCIATION, target);
   }

    public void set_distinct(boolean target) {
        super.setByIndex(_DISTINCT, target);
   }

    public void set_entity(String target) {
        super.setByIndex(_ENTITY, target);
   }

    public void set_expr(java.util.List<ExprType> target) {
        super.setByIndex(_EXPR, target);
   }

    public void set_group(String target) {
        super.setByIndex(_GROUP, target);
   }

    public void set_lockEnum(CriteriaType.LOCK target) {
        // A null enum returns before setByIndex, so it leaves any earlier lock value in place
        // rather than clearing it; a non-null one is stored as its value() text, which get_lock
        // later returns unchanged.
        if (target == null) { return; } super.setByIndex(_LOCK, target.value() );
    }


    public void set_not(java.util.List<LogicType> target) {
        super.setByIndex(_NOT, target);
   }

    public void set_or(java.util.List<LogicType> target) {
        super.setByIndex(_OR, target);
   }

    public void set_orderby(java.util.List<OrderbyType> target) {
        super.setByIndex(_ORDERBY, target);
   }

    public void set_ref(java.util.List<RefType> target) {
        super.setByIndex(_REF, target);
   }

    public void set_select(com.allavan.das.entity.criteria.SelectType target) {
        super.setByIndex(_SELECT, target);
   }

    public String get_lock() {
        return DataUtil.toString( super.getByIndex(_LOCK, true) );
    }

    public void set_lock(String target) {
        // The toEnum result is discarded; the call only runs on the text before the raw string
        // itself is written to the lock slot.
        LOCK.toEnum( target ); super.setByIndex( _LOCK, target);
    }

}
