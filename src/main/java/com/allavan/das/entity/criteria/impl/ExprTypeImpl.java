/*
 * Holds the fields of one expression entry in numbered slots of an ExtendedDataObjectImpl: an
 * operator, min and max bounds, like and date rules with year, quarter and month parts, a pattern,
 * a reference, a property, a value and a null-handling flag. Four slots (op, opProperty, likeRule,
 * dateRule) each have a string accessor pair and an enum accessor pair over the same slot. The
 * enum setter stores value() text, the enum getter maps stored text back through toEnum, and the
 * string getter returns that text as is. Other getters convert the slot through DataUtil into
 * String, int or boolean.
 */
package com.allavan.das.entity.criteria.impl;

import com.allavan.das.entity.criteria.ExprType;
import com.allavan.ext.data.sdo.DataUtil;
import com.allavan.ext.data.sdo.ExtendedDataObjectImpl;

import commonj.sdo.Type;

public class ExprTypeImpl extends ExtendedDataObjectImpl implements ExprType {

	private static final long serialVersionUID = -7609400684249084217L;

    /**
     * Fourteen slot indexes, 0 to 13; op and opProperty get separate slots even though both are
     * typed by the OP enum.
     */
    private static final int _OP = 0; 
    private static final int _MIN = 1; 
    private static final int _MAX = 2; 
    private static final int _LIKERULE = 3; 
    private static final int _DATERULE = 4; 
    private static final int _PATTERN = 5; 
    private static final int _YEAR = 6; 
    private static final int _QUARTER = 7; 
    private static final int _MONTH = 8; 
    private static final int _OPPROPERTY = 9; 
    private static final int _REF = 10; 
    private static final int _PROCESSNULLVALUE = 11; 
    private static final int _PROPERTY = 12; 
    private static final int _VALUE = 13; 

    /**
	 * Validates the object against the ExprType TYPE.
	 */
	 protected void validate() {
		 validateType(ExprType.TYPE);
	 }

    /**
	 * Create a new ExprType instance.
	 * it will create the instance under the TYPE.
	 */          
    public ExprTypeImpl() {
        // Binds an instance made with no argument to ExprType.TYPE, the type validate checks
        // against.
        this(ExprType.TYPE);       
    }

    /**
	 * Create a new ExprType instance.
	 * it will create the instance under the sdoType given.
	 * @param sdoType the associated SDO Type with the class.
	 */
    public ExprTypeImpl(Type sdoType) {
        super(sdoType);
    }

    public com.allavan.das.entity.criteria.ExprType.DATERULE get_dateRuleEnum() {
        Object v = super.getByIndex(_DATERULE, true);
        // A null slot returns null without calling toEnum; any other value is converted to text
        // first, so the enum is always looked up by string.
        if (v == null) { return null; } return (com.allavan.das.entity.criteria.ExprType.DATERULE.toEnum(DataUtil.toString(v)) );
    }

    public com.allavan.das.entity.criteria.ExprType.LIKERULE get_likeRuleEnum() {
        Object v = super.getByIndex(_LIKERULE, true);
        if (v == null) { return null; } return (com.allavan.das.entity.criteria.ExprType.LIKERULE.toEnum(DataUtil.toString(v)) );
    }

    public String get_max() {
        return DataUtil.toString( super.getByIndex(_MAX, true) );
    }

    public String get_min() {
        return DataUtil.toString( super.getByIndex(_MIN, true) );
    }

    public int get_month() {
        // Year, quarter and month are read as int through DataUtil.toInt, while min and max stay
        // strings.
        return DataUtil.toInt( super.getByIndex(_MONTH, true) );
    }

    public com.allavan.das.entity.criteria.ExprType.OP get_opEnum() {
        Object v = super.getByIndex(_OP, true);
        if (v == null) { return null; } return (com.allavan.das.entity.criteria.ExprType.OP.toEnum(DataUtil.toString(v)) );
    }

    public com.allavan.das.entity.criteria.ExprType.OP get_opPropertyEnum() {
        Object v = super.getByIndex(_OPPROPERTY, true);
        // Reads slot 9 but decodes it with OP, the same enum get_opEnum uses for slot 0.
        if (v == null) { return null; } return (com.allavan.das.entity.criteria.ExprType.OP.toEnum(DataUtil.toString(v)) );
    }

    public String get_pattern() {
        return DataUtil.toString( super.getByIndex(_PATTERN, true) );
    }

    public int get_quarter() {
        return DataUtil.toInt( super.getByIndex(_QUARTER, true) );
    }

    public String get_ref() {
        return DataUtil.toString( super.getByIndex(_REF, true) );
    }

    public int get_year() {
        return DataUtil.toInt( super.getByIndex(_YEAR, true) );
    }

    public boolean is_processNullValue() {
        // The flag is converted through DataUtil.toBoolean, so the stored object need not be a
        // Boolean.
        return DataUtil.toBoolean( super.getByIndex(_PROCESSNULLVALUE, true) );
    }

    public void set_dateRuleEnum(com.allavan.das.entity.criteria.ExprType.DATERULE target) {
        // A null rule returns early and keeps whatever date rule was stored before; otherwise only
        // the enum's value() text goes into slot 4.
        if (target == null) { return; } super.setByIndex(_DATERULE, target.value() );
    }

    public void set_likeRuleEnum(com.allavan.das.entity.criteria.ExprType.LIKERULE target) {
        if (target == null) { return; } super.setByIndex(_LIKERULE, target.value() );
    }

    public void set_max(String target) {
        super.setByIndex(_MAX, target);
   }

    public void set_min(String target) {
        super.setByIndex(_MIN, target);
   }

    public void set_month(int target) {
        super.setByIndex(_MONTH, target);
   }

    public void set_opEnum(com.allavan.das.entity.criteria.ExprType.OP target) {
        if (target == null) { return; } super.setByIndex(_OP, target.value() );
    }

    public void set_opPropertyEnum(com.allavan.das.entity.criteria.ExprType.OP target) {
        // Writes value() of an OP constant into slot 9, so get_opProperty then returns that same
        // text.
        if (target == null) { return; } super.setByIndex(_OPPROPERTY, target.value() );
    }

    public void set_pattern(String target) {
        super.setByIndex(_PATTERN, target);
   }

    public void set_processNullValue(boolean target) {
        super.setByIndex(_PROCESSNULLVALUE, target);
   }

    public void set_quarter(int target) {
        super.setByIndex(_QUARTER, target);
   }

    public void set_ref(String target) {
        super.setByIndex(_REF, target);
   }

    public void set_year(int target) {
        super.setByIndex(_YEAR, target);
   }

    public String get_property() {
        return DataUtil.toString( super.getByIndex(_PROPERTY, true) );
    }

    public String get_value() {
        return DataUtil.toString( super.getByIndex(_VALUE, true) );
    }

    public void set_property(String target) {
        super.setByIndex(_PROPERTY, target);
   }

    public void set_value(String target) {
        super.setByIndex(_VALUE, target);
   }

    public String get_likeRule() {
        // Returns the raw text of slot 3; after set_likeRuleEnum(r) this gives r.value().
        return DataUtil.toString( super.getByIndex(_LIKERULE, true) );
    }

    public String get_op() {
        return DataUtil.toString( super.getByIndex(_OP, true) );
    }

    public String get_opProperty() {
        return DataUtil.toString( super.getByIndex(_OPPROPERTY, true) );
    }

    public String get_dateRule() {
        return DataUtil.toString( super.getByIndex(_DATERULE, true) );
    }

    public void set_dateRule(String target) {
        // The toEnum result is discarded; the call runs on the text before the raw string, not an
        // enum value(), is stored in slot 4.
        DATERULE.toEnum( target ); super.setByIndex( _DATERULE, target);
    }

    public void set_likeRule(String target) {
        LIKERULE.toEnum( target ); super.setByIndex( _LIKERULE, target);
    }

    public void set_op(String target) {
        OP.toEnum( target ); super.setByIndex( _OP, target);
    }

    public void set_opProperty(String target) {
        // Checks the text with OP, the enum shared with set_op, before storing it in slot 9.
        OP.toEnum( target ); super.setByIndex( _OPPROPERTY, target);
    }

}
