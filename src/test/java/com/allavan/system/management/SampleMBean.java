/*
 * Management interface of Sample: getName gives the Name attribute and greet is an operation.
 */
package com.allavan.system.management;

public interface SampleMBean {

	String getName();

	String greet(String who);
}
