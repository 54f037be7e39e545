/*
 * A parameter or return type, described either as an SDO entity or as a Java class according to
 * TypeMode, and possibly an array.
 */
package com.allavan.runtime.metadata;

public interface ITypeMetaData extends IMetaData {
    public TypeMode getMode();

    public String getJavaClassName();

    public String getEntityName();
    
    public boolean isArray();

    public static enum TypeMode {
        sdo, java
    }
}
