package com.allavan.system.impl.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The deploy service of a server, bound in the RMI registry on its admin port.
 */
public interface IDeployRMIService extends Remote {

	/** the name the service is bound under */
	String NAME = "DeployRMIService";

	/** leaves the domain: the server runs stand-alone again */
	void restoreToAdmin() throws RemoteException;

	void startApplication(String appName) throws RemoteException;

	void stopApplication(String appName) throws RemoteException;

	void reloadApplication(String appName) throws RemoteException;
}
