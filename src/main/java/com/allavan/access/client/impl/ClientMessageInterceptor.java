package com.allavan.access.client.impl;

import com.allavan.access.client.MessageContext;
import com.allavan.access.client.mbean.AccessChannelSecurityConfigHandler;
import com.allavan.access.client.mbean.AccessChannelSecurityConfigModel.AccessChannelSecurityItem;
import com.allavan.access.client.mbean.ServiceEndpoint;
import com.allavan.engine.component.ILogicComponent;
import com.allavan.ext.access.client.ServiceClient;
import com.allavan.ext.sca.host.IServiceInvoker;

import java.util.Properties;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Turns each call on a service proxy into a message to the endpoint. A call of invoke on
 * ILogicComponent or IServiceInvoker names the operation and returns all results;
 * any other method is the operation of its name and returns the first result.
 */
public class ClientMessageInterceptor implements MethodInterceptor {

	/** keys of the credentials in a channel environment and in a request */
	public static final String USER = "user";

	public static final String PASSWORD = "password";

	private ServiceEndpoint endpoint;

	private Properties channelEnv;

	private String uuId;

	public void setEndpoint(ServiceEndpoint endpoint) {
		this.endpoint = endpoint;
	}

	public void setChannelEnv(Properties channelEnv) {
		this.channelEnv = channelEnv;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public Object invoke(MethodInvocation invocation) throws Throwable {
		Class<?> owner = invocation.getMethod().getDeclaringClass();
		if (owner == Object.class) {
			return invocation.getMethod().getName().equals("toString") ? "proxy " + uuId + " of " + endpoint : null;
		}
		Object[] args = invocation.getArguments();
		boolean generic = owner == ILogicComponent.class || owner == IServiceInvoker.class;
		MessageContext context = new MessageContext();
		context.getReq().addParam("serviceEndpoint", endpoint);
		context.getReq().addParam("serviceName", endpoint.getServiceName());
		context.getReq().addParam("invokeType", endpoint.getInvokeType());
		context.getReq().addParam("operationName", generic ? args[0] : invocation.getMethod().getName());
		context.getReq().addParam("params", generic ? args[1] : args);
		// credentials: the caller's channel environment, else the access channel of the service's application
		AccessChannelSecurityItem channel = AccessChannelSecurityConfigHandler.getChannel(endpoint.getServiceName());
		if (channelEnv != null && channelEnv.getProperty(USER) != null) {
			context.getReq().addParam(USER, channelEnv.getProperty(USER));
			context.getReq().addParam(PASSWORD, channelEnv.getProperty(PASSWORD));
		} else if (channel != null) {
			context.getReq().addParam(USER, channel.getUser());
			context.getReq().addParam(PASSWORD, channel.getPassword());
		}
		context.getReq().addParam("uuid", uuId);
		new ServiceClient(context).send();
		Throwable fault = (Throwable) context.getRes().getResult("exception");
		if (fault != null) {
			throw fault;
		}
		Object[] result = (Object[]) context.getRes().getResult("result");
		return generic ? result : (result == null || result.length == 0 ? null : result[0]);
	}
}
