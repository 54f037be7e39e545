/*
 * Empty interface with no methods, so implementing it adds no behavior or obligations.
 */
package com.allavan.access.client.mbean;

public interface ServiceVariableMBean {
	
}
