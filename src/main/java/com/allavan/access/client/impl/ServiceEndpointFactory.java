package com.allavan.access.client.impl;

import com.allavan.access.client.mbean.AccessChannelSecurityConfigHandler;
import com.allavan.access.client.mbean.AccessChannelSecurityConfigModel.AccessChannelSecurityItem;
import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.ext.runtime.resource.RuntimeHelper.ServiceLocateMode;

/**
 * The endpoint of a service that no service file names, in the runtime's (local) locate mode: the
 * loaded access channel of the service's application gives its address.
 */
public class ServiceEndpointFactory {

	public ServiceEndpoint createEndpoint(ServiceLocateMode mode, String name, String type) {
		// a service of an application that a channel names is called through that channel
		AccessChannelSecurityItem channel = AccessChannelSecurityConfigHandler.getChannel(name);
		ServiceEndpoint endpoint = channel == null ? new ServiceEndpoint(null, ServiceEndpoint.LOCAL)
				: new ServiceEndpoint(channel.getIp(), channel.getProtocol());
		if (channel != null) {
			endpoint.setPort(channel.getPort());
			endpoint.setContext(channel.getWebContext());
		}
		endpoint.setServiceName(name);
		endpoint.setInvokeType(type);
		return endpoint;
	}
}
