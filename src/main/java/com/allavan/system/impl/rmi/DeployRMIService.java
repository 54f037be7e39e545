/*
 * Publishes one instance of this service under IDeployRMIService.NAME in an RMI registry, and
 * withdraws it again. The bound instance and the registry's ip and port are kept in static fields
 * so that unbind reaches the same registry later. Remote callers use the service to start, stop or
 * reload applications through ApplicationDeployerHelper, with any failure wrapped in
 * RemoteException, or to make the server leave the domain.
 */
package com.allavan.system.impl.rmi;

import com.allavan.ext.runtime.core.RuntimeManager;
import com.allavan.ext.system.config.ServerConfig;
import com.allavan.system.impl.deploy.ApplicationDeployerHelper;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

/**
 * This server's deploy service, bound in the RMI registry of its JMX connector.
 */
public class DeployRMIService implements IDeployRMIService {

	private static Logger log = LogFactory.getLogger(DeployRMIService.class);

	/**
	 * The exported instance, or null while nothing is bound; unbind returns at once when it is
	 * null.
	 */
	private static DeployRMIService bound;

	private static String boundIp;

	private static int boundPort;

	/** binds the service in the registry at ip:port */
	public static synchronized void bind(String ip, int port) throws Exception {
		// Drops any earlier binding first, so binding again to another ip:port does not leave the
		// old object exported.
		unbind();
		DeployRMIService service = new DeployRMIService();
		// Port 0 lets RMI choose the port of the exported object; rebind replaces whatever is
		// already bound under NAME.
		LocateRegistry.getRegistry(ip, port).rebind(NAME, UnicastRemoteObject.exportObject(service, 0));
		bound = service;
		boundIp = ip;
		boundPort = port;
	}

	public static synchronized void unbind() {
		if (bound == null) {
			return;
		}
		try {
			LocateRegistry.getRegistry(boundIp, boundPort).unbind(NAME);
		} catch (Exception e) {
			// A registry that cannot be reached, or that lacks the name, is only logged, so the
			// object is still unexported below.
			log.debug("Deploy service was not bound: " + e);
		}
		try {
			// true forces the unexport even while calls are in progress.
			UnicastRemoteObject.unexportObject(bound, true);
		} catch (NoSuchObjectException e) {
			log.debug(e);
		}
		bound = null;
	}

	/**
	 * Clears the managed-server settings of config.xml, then restarts the runtime, which comes
	 * back as a stand-alone server.
	 */
	public void restoreToAdmin() throws RemoteException {
		log.info("Leaving the domain: restarting as a stand-alone server");
		ServerConfig config = ServerConfig.getInstance();
		config.setAttribute("managedServerName", "");
		config.setAttribute("adminServerIP", "");
		config.setAttribute("adminServerPort", "");
		config.save();
		// The stop and start run on their own thread, so this remote call returns to its caller
		// instead of waiting for the restart.
		new Thread("restore-to-admin") {
			public void run() {
				RuntimeManager.stop();
				RuntimeManager.start();
			}
		}.start();
	}

	/** starts an application deployed in this server */
	public void startApplication(String appName) throws RemoteException {
		try {
			ApplicationDeployerHelper.startApp(appName);
		} catch (Exception e) {
			throw new RemoteException("Cannot start " + appName, e);
		}
	}

	public void stopApplication(String appName) throws RemoteException {
		try {
			ApplicationDeployerHelper.stopApp(appName);
		} catch (Exception e) {
			throw new RemoteException("Cannot stop " + appName, e);
		}
	}

	public void reloadApplication(String appName) throws RemoteException {
		try {
			ApplicationDeployerHelper.reloadApp(appName);
		} catch (Exception e) {
			throw new RemoteException("Cannot reload " + appName, e);
		}
	}
}
