/*
 * One page-flow action: its name, with its parameters given both as type metadata and as names.
 */
package com.allavan.runtime.metadata;

public interface IPageFlowActionMetaData extends IMetaData {
    public String getName();

    public ITypeMetaData[] getParameterMetaDatas();
    
    public String[] getParameterNames();
}
