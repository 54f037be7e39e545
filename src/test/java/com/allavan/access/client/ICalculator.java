/*
 * Typed view of Calculator's add; service proxies in the tests are built against it.
 */
package com.allavan.access.client;

public interface ICalculator {

	int add(int a, int b);
}
