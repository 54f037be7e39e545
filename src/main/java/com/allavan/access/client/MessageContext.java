package com.allavan.access.client;

import java.io.Serializable;

/**
 * One request/response exchange with a service or a service registry.
 */
public class MessageContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private InvokeRequest req = new InvokeRequest();

	private InvokeResponse res = new InvokeResponse();

	public InvokeRequest getReq() {
		return req;
	}

	public InvokeResponse getRes() {
		return res;
	}

	public void setRes(InvokeResponse res) {
		this.res = res;
	}
}
