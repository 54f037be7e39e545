/*
 * Remote business interface that HelloBean implements and EJBClientTest looks up.
 */
package com.allavan.access.client;

import javax.ejb.Remote;

@Remote
public interface HelloRemote {

	String hello(String name);
}
