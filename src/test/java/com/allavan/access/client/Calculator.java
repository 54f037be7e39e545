package com.allavan.access.client;

/**
 * A component for the stand-in of the logic-flow engine: its public methods are its operations.
 */
public class Calculator implements ICalculator {

	public int add(int a, int b) {
		return a + b;
	}

	public String greet(String name) {
		return "hello " + name;
	}
}
