package com.allavan.das.entity.criteria.impl;

import com.allavan.das.entity.criteria.OrderbyType;
import com.allavan.ext.data.sdo.DataUtil;
import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.Type;

/**
 * One ordering entry: a property name plus a SORT value, held as text in a single slot.
 */
public class OrderbyTypeImpl extends ExtendedDataObjectImpl implements OrderbyType {	
	private static final long serialVersionUID = -1161495979209987396L;
    private static final int _PROPERTY = 0; 
    private static final int _SORT = 1; 

    /**
	 * Validates the object against the OrderbyType TYPE.
	 */
	 protected void validate() {
		 // Always validates against OrderbyType.TYPE, whatever sdoType the constructor received.
		 validateType(OrderbyType.TYPE);
	 }

    /**
	 * Create a new OrderbyType instance.
	 * it will create the instance under the TYPE.
	 */          
    public OrderbyTypeImpl() {
        this(OrderbyType.TYPE);       
    }

    /**
	 * Create a new OrderbyType instance.
	 * it will create the instance under the sdoType given.
	 * @param sdoType the associated SDO Type with the class.
	 */
    public OrderbyTypeImpl(Type sdoType) {
        super(sdoType);
    }

    public String get_property() {
        return DataUtil.toString( super.getByIndex(_PROPERTY, true) );
    }

    public com.allavan.das.entity.criteria.OrderbyType.SORT get_sortEnum() {
        Object v = super.getByIndex(_SORT, true);
        // Returns null when sort is unset; otherwise the stored text is converted through toEnum.
        if (v == null) { return null; } return (com.allavan.das.entity.criteria.OrderbyType.SORT.toEnum(DataUtil.toString(v)) );
    }

    public void set_property(String target) {
        super.setByIndex(_PROPERTY, target);
   }

    public void set_sortEnum(com.allavan.das.entity.criteria.OrderbyType.SORT target) {
        // A null argument leaves the current sort unchanged. The enum is stored as its value()
        // text.
        if (target == null) { return; } super.setByIndex(_SORT, target.value() );
    }

    public String get_sort() {
        return DataUtil.toString( super.getByIndex(_SORT, true) );
    }

    public void set_sort(String target) {
        // toEnum runs only as a check before storing; its result is discarded.
        SORT.toEnum( target ); super.setByIndex( _SORT, target);
    }

}
