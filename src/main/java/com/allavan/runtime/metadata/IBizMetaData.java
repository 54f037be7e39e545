/*
 * Operation metadata for a business component; it adds the owning contribution and the names of
 * parameters and return values.
 */
package com.allavan.runtime.metadata;

public interface IBizMetaData extends IOperationMetaData {
    public IContributionMetaData getContributionMetaData();

    public String[] getParameterNames();
    
    public String[] getReturnNames();
}
