package com.allavan.system.management;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.NetUtil;
import com.allavan.ext.system.management.JmxServiceUrlHelper;
import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.system.management.impl.ManagementAuthenticator;

import java.net.MalformedURLException;
import java.net.URI;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * MBeanServer连接器
 */
public class MBeanServerConnector {

	/**
	 * Left null until init, which falls back to the local MBeanServer.
	 */
	private MBeanServer _mbs = null;

	private String _protocol = "rmi";

	/**
	 * Defaults to this machine's address, resolved when the connector object is built.
	 */
	private String _host = NetUtil.getLocalHostIPAddress();

	private int _port = 1000;

	private String _urlPath = "default";

	/**
	 * When set, this URL wins, and protocol, host, port and urlPath are ignored.
	 */
	private JMXServiceURL _serviceUrl = null;

	Map<String, Object> _env = null;

	/**
	 * The instance of MBeanServerConnector
	 **/
	private JMXConnectorServer _connectorServer = null;

	/**
	 * set the MBeanServer with which the object be registed.
	 * 
	 * @param mbs
	 *            the special MBeanServer
	 */
	public void setMBeanServer(MBeanServer mbs) {
		this._mbs = mbs;
	}

	/**
	 * set the protocol of connector server
	 * 
	 * @param protocol
	 *            the protocol of JMX Connection.
	 */
	public void setProtocol(String protocol) {
		this._protocol = protocol;
	}

	/**
	 * set the host of connector server
	 * 
	 * @param host
	 *            the host of jmx service.
	 */
	public void setHost(String host) {
		this._host = host;
	}

	/**
	 * set the port of connector server
	 * 
	 * @param port
	 *            the listener port.
	 */
	public void setPort(int port) {
		this._port = port;
	}

	/**
	 * set the url path of connector server
	 * 
	 * @param urlPath
	 *            the path of jmx url.
	 */
	public void setUrlPath(String urlPath) {
		this._urlPath = urlPath;
	}

	/**
	 * set the service url of connector server
	 * 
	 * @param serviceUrl
	 *            the special serviceUrl.
	 */
	public void setServiceUrl(String serviceUrl) throws MalformedURLException {
		this._serviceUrl = new JMXServiceURL(serviceUrl);
	}

	/**
	 * set environment of connector server
	 * 
	 * @param environment
	 *            the environment.
	 */
	public void setEnvironment(Map<String, Object> environment) {
		this._env = environment;
	}

	private final void init() throws Exception {
		if (this._mbs == null) {
			this._mbs = LocalMBeanServerFactory.getLocalMBeanServer();
		}
		// build ConnectorServer name
		StringBuffer connectorNameBuffer = new StringBuffer("eos:conncetor=env,protocol=");
		if (this._serviceUrl == null) {
			this.url = new JMXServiceURL(JmxServiceUrlHelper.buildServiceUrl(this._protocol, this._host, this._port,
			    this._urlPath));
			connectorNameBuffer.append(this._protocol).append(",host=");
			connectorNameBuffer.append(this._host).append(",port=");
			connectorNameBuffer.append(this._port);
		} else {
			connectorNameBuffer.append(this._serviceUrl.getProtocol()).append(",host=");
			connectorNameBuffer.append(this._serviceUrl.getHost()).append(",port=");
			connectorNameBuffer.append(this._serviceUrl.getPort());
			this.url = this._serviceUrl;
		}

		// Authentication is set up only when a user name is given. The authenticator is put into
		// the caller's environment map, or into a new map if none was set.
		if (userName != null) {
			ManagementAuthenticator authenticator = new ManagementAuthenticator();
			authenticator.setSuperUser(superUserName);
			authenticator.setUsername(userName);
			authenticator.setPassword(password);
			if (_env == null) {
				_env = new HashMap< String, Object >();
			}
			_env.put(JMXConnectorServer.AUTHENTICATOR, authenticator);
		}
		this._connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, _env, _mbs);
		this._connectorName = ObjectName.getInstance(connectorNameBuffer.toString());
	}

	private static Logger log = LogFactory.getLogger(MBeanServerConnector.class);

	/**
	 * start Jmx connector
	 */
	public void start() {
		// Calling start again after a successful start does nothing.
		if (this._isStarted) {
			return;
		}
		ObjectName registered = null;
		try {
			this.init();
			// The server may register under a different name, so the name it actually used is kept
			// for unregistering in stop.
			if (this._connectorName != null) {
				this._connectorName = this._mbs.registerMBean(this._connectorServer, this._connectorName)
				    .getObjectName();
				registered = this._connectorName;
			}
			// Registration happens before start. _isStarted is set only after both succeed; a
			// failed start unregisters the MBean again.
			this.createRegistryIfNeeded();
			this._connectorServer.start();
			log.info("MBeanserverConnectorService [url=" + url.toString() + "] start!");
			this._isStarted = true;
		} catch (Exception e) {
			// url may still be null here if init failed before building it.
			log.error("MBeanserverConnectorService [url={0}] start error", new Object[] { url }, e);
			if (registered != null) {
				try {
					this._mbs.unregisterMBean(registered);
				} catch (Exception ignored) {
				}
			}
			throw new ManagementRuntimeException(e);
		}
	}

	/**
	 * stop Jmx connector
	 */
	public void stop() {
		try {
			if (this._isStarted) {
				// The server is stopped before it is unregistered. If stop fails, _isStarted stays
				// true and the MBean stays registered.
				this._connectorServer.stop();
				log.info("MBeanserverConnectorService [url=" + url.toString() + "] stop!");
				if (this._connectorName != null) {
					this._mbs.unregisterMBean(this._connectorName);
				}
				if (this._registry != null) {
					UnicastRemoteObject.unexportObject(this._registry, true);
					this._registry = null;
				}
				this._isStarted = false;
			}
		} catch (Exception e) {
			log.error("MBeanserverConnectorService [url={0}] stop error", new Object[] { url }, e);
			throw new ManagementRuntimeException(e);
		}

	}

	// 是否已经启动
	private boolean _isStarted = false;

	// jmx连接器名称
	private ObjectName _connectorName = null;

	private String userName;

	/**
	 * Default super user handed to the authenticator unless setSuperUser replaces it.
	 */
	private String superUserName = "__eos__super__jmx__user";

	private String password;

	private JMXServiceURL url;

	// RMI registry created by start, if any
	private Registry _registry;

	/**
	 * A /jndi/rmi:// URL binds into an RMI registry: one is created on its port when none answers.
	 */
	private void createRegistryIfNeeded() throws Exception {
		String path = this.url.getURLPath();
		if (!path.startsWith("/jndi/rmi://")) {
			return;
		}
		URI jndiUrl = new URI(path.substring("/jndi/".length()));
		int port = jndiUrl.getPort() < 0 ? Registry.REGISTRY_PORT : jndiUrl.getPort();
		try {
			LocateRegistry.getRegistry(jndiUrl.getHost(), port).list();
		} catch (RemoteException e) {
			this._registry = LocateRegistry.createRegistry(port);
		}
	}

	public String getSuperUser() {
		return superUserName;
	}

	public void setSuperUser(String userName) {
		this.superUserName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
