/*
 * Any failure of the lookup, including an unreachable registry, an unbound name or a failed cast,
 * is rethrown as RemoteConnectException with the ip and port.
 */
package com.allavan.system.impl.rmi;

import com.allavan.system.exception.RemoteConnectException;

import java.rmi.registry.LocateRegistry;

/**
 * Looks up the deploy service of the server at ip:port.
 */
public class RemoteServiceFactory {

	private RemoteServiceFactory() {
	}

	public static IDeployRMIService getDeployService(String ip, int port) throws Exception {
		try {
			return (IDeployRMIService) LocateRegistry.getRegistry(ip, port).lookup(IDeployRMIService.NAME);
		} catch (Exception e) {
			throw new RemoteConnectException(ip, port, e);
		}
	}
}
