/*
 * Standard MBean for the management tests: Name is always sample, and greet prepends hello and a
 * space.
 */
package com.allavan.system.management;

public class Sample implements SampleMBean {

	public String getName() {
		return "sample";
	}

	public String greet(String who) {
		return "hello " + who;
	}
}
