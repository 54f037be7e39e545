/*
 * Declares no members and only gives ServiceVariableMBean a concrete class.
 */
package com.allavan.access.client.mbean;

public class ServiceVariable implements ServiceVariableMBean {
}
