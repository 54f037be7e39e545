/*
 * Holds a selection made of six lists of strings: field, count, avg, sum, min and max. Each list
 * maps to a fixed index and is reached through the inherited getList and setByIndex. The lists are
 * returned with an unchecked cast and no conversion, so what each string means is left to the code
 * that reads them.
 */
package com.allavan.das.entity.criteria.impl;

import com.allavan.das.entity.criteria.SelectType;
import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.Type;

import java.util.List;

public class SelectTypeImpl extends ExtendedDataObjectImpl implements SelectType {

	private static final long serialVersionUID = 346613217760809094L;

    /**
     * Each list getter and setter addresses its slot only through these constants. Changing one
     * redirects both accessors of that list.
     */
    private static final int _FIELD = 0; 
    private static final int _COUNT = 1; 
    private static final int _AVG = 2; 
    private static final int _SUM = 3; 
    private static final int _MIN = 4; 
    private static final int _MAX = 5; 

    /**
	 * Validates the object against the SelectType TYPE.
	 */
	 protected void validate() {
		 // Passes the fixed SelectType.TYPE to validateType.
		 validateType(SelectType.TYPE);
	 }

    /**
	 * Create a new SelectType instance.
	 * it will create the instance under the TYPE.
	 */          
    public SelectTypeImpl() {
        // Delegates to the Type constructor, so a plain instance is bound to SelectType.TYPE.
        this(SelectType.TYPE);       
    }

    /**
	 * Create a new SelectType instance.
	 * it will create the instance under the sdoType given.
	 * @param sdoType the associated SDO Type with the class.
	 */
    public SelectTypeImpl(Type sdoType) {
        super(sdoType);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<String> get_avg() {
        // Unchecked cast because of erasure: non-string elements are not detected here, only where
        // they are read as String. The same holds for the other five getters.
        return (List<String>) getList( _AVG, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<String> get_count() {
        return (List<String>) getList( _COUNT, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<String> get_field() {
        return (List<String>) getList( _FIELD, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<String> get_max() {
        return (List<String>) getList( _MAX, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<String> get_min() {
        return (List<String>) getList( _MIN, true);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<String> get_sum() {
        return (List<String>) getList( _SUM, true);
    }

    public void set_avg(java.util.List<String> target) {
        // Hands the given list to setByIndex as the slot's new value. The other five setters do
        // the same for their slots.
        super.setByIndex(_AVG, target);
   }

    public void set_count(java.util.List<String> target) {
        super.setByIndex(_COUNT, target);
   }

    public void set_field(java.util.List<String> target) {
        super.setByIndex(_FIELD, target);
   }

    public void set_max(java.util.List<String> target) {
        super.setByIndex(_MAX, target);
   }

    public void set_min(java.util.List<String> target) {
        super.setByIndex(_MIN, target);
   }

    public void set_sum(java.util.List<String> target) {
        super.setByIndex(_SUM, target);
   }

}
