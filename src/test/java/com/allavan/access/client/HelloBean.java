package com.allavan.access.client;

import javax.ejb.Stateless;

/**
 * The example stateless session bean of EJBClientTest.
 */
@Stateless
public class HelloBean implements HelloRemote {

	public String hello(String name) {
		return "hello " + name;
	}
}
