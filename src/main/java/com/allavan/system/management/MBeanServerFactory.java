/*
 * Hands out the local MBeanServer and shared, reference-counted connections to remote JMX servers.
 * A remote lookup builds the environment and reuses a cached connector for the same URL, class
 * loader, user and password after reconnecting and probing it, or else connects anew. It then
 * records which connector owns the returned connection and counts one more user.
 * closeJmxMBeanServerConnection reverses this, closing the connector only when its last user
 * closes. Both paths run under the same write lock, so the three maps change together.
 */
package com.allavan.system.management;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.ext.system.management.JmxServiceUrlHelper;
import com.allavan.ext.system.management.LocalMBeanServerFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * 用于获取mbeanServer实例。 用法：<br/>
 * <ul>
 * <li>本地MbeanServer用法：MBeanServerConnection mbeanServer = MBeanServerFactory.getMBeanServer();
 * <li>远程MbeanServer用法：<br/>
 * MBeanServerConnection remoteServerConn = MBeanServerFactory.getMBeanServer(host,port); <br/>
 * <strong>注意：远程MbeanServer使用完毕后，必须要关闭远程连接
 * ：closeJmxMBeanServerConnection(remoteServerConn)</strong>
 * </ul>
 */
public class MBeanServerFactory {
	private static Logger log = LogFactory.getLogger(MBeanServerFactory.class);

	/**
	 * Keyed by the list built in calcConnectionId, with one connector per distinct key.
	 */
	private static Map< List< Object >, JMXConnector > remoteConnectorCache =
            new ConcurrentHashMap< List< Object >, JMXConnector >();
	/**
	 * Lets closeJmxMBeanServerConnection find the connector behind a connection it is given.
	 */
	private static Map< MBeanServerConnection, JMXConnector > remoteMBeanServerConnectorCache =
            new ConcurrentHashMap< MBeanServerConnection, JMXConnector >();
	// how many callers got a connection from each connector and have not closed it yet
	private static Map< JMXConnector, Integer > remoteConnectorUsers = new ConcurrentHashMap< JMXConnector, Integer >();
	
	/**
	 * Fair lock. Only the write lock is used, so remote lookups and closes run one at a time.
	 */
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	private static ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

	private MBeanServerFactory() {
	}

	/**
	 * 获取Server端的MBeanServer实例
	 * 
	 * @return MBeanServer实例
	 */
	public static MBeanServerConnection getMBeanServer() {
		return LocalMBeanServerFactory.getLocalMBeanServer();
	}

	/**
	 * 获取远程MBeanServer
	 * 
	 * @param host
	 *            远程主机ID或IP
	 * @param port
	 *            远程端口
	 * @return 远程MBeanServer实例
	 */
	public static MBeanServerConnection getMBeanServer(String host, int port) throws ManagementRuntimeException {
		return getMBeanServer(host, port, null);
	}

    /**
     * 获取远程MBeanServer，可指定默认的classloader
     * 
     * @param host
     *            远程主机ID或IP
     * @param port
     *            远程端口
     * @param defaultClassLoader
     *            临时的classload
     * @return 远程MBeanServer实例
     */
    public static MBeanServerConnection getMBeanServer(String host, int port, ClassLoader defaultClassLoader)
	    throws ManagementRuntimeException {
		// Builds an rmi service URL with no path and connects without credentials or extra
		// environment.
		return getMBeanServer(JmxServiceUrlHelper.buildServiceUrl("rmi", host, port, null), null, null,
                defaultClassLoader, null);
	}

    public static MBeanServerConnection getMBeanServer(String url, String userName, String password,
	    ClassLoader defaultClassLoader, Map< String, Object > env) throws ManagementRuntimeException {
        // Locked before the try so the finally only unlocks a lock this thread holds.
        writeLock.lock();

        MBeanServerConnection remoteMbs = null;

		try {
			JMXServiceURL serviceUrl = new JMXServiceURL(url);
            // A map supplied by the caller is written into, receiving credentials and the class
            // loader.
            if (env == null) {
				env = new HashMap< String, Object >();
			}
			if (userName != null) {
                // Standard JMX credentials key; the remote side gets a two-element array of user
                // and password.
                env.put("jmx.remote.credentials", new String[] { userName, password });
			}
			if (defaultClassLoader == null) {
				// With no loader given, the calling thread's context loader is used. It becomes
				// part of the cache key, so the same URL looked up from threads with different
				// context loaders gets different connectors.
				defaultClassLoader = Thread.currentThread().getContextClassLoader();
			}
            env.put("jmx.remote.default.class.loader", defaultClassLoader);

            // The key holds the URL, loader, user and password themselves.
            List< Object > id = calcConnectionId(userName, password, defaultClassLoader, serviceUrl);

            // reuse a cached connector if it is still usable
            JMXConnector remoteConnect = remoteConnectorCache.get(id);
			if (remoteConnect != null) {
				try {
					// A cached connector is reconnected and probed. A failed probe or any
					// exception closes it and drops it from the cache, so a fresh one is made below.
					remoteConnect.connect(env);
					if (!isMBeanServerConnectionEnabled(remoteConnect)) {
                        remoteConnect.close();
                        remoteConnect = null;
                        remoteConnectorCache.remove(id);
                    }
				} catch (Exception e) {
                    try {
                        remoteConnect.close();
                    } catch (IOException ignored) {
                    }
                    remoteConnect = null;
                    remoteConnectorCache.remove(id);
				}
			}
			if (remoteConnect == null) {
				// A fresh connector fails here with an exception if the server cannot be reached,
				// and that exception is wrapped below.
				remoteConnect = JMXConnectorFactory.connect(serviceUrl, env);
				// A new connector is cached once its probe passes. One that fails it is closed.
				if (!isMBeanServerConnectionEnabled(remoteConnect)) {
					remoteConnect.close();
					throw new IOException("Cannot connect remote server!");
				}
				remoteConnectorCache.put(id, remoteConnect);
			}
			remoteMbs = remoteConnect.getMBeanServerConnection();
            remoteMBeanServerConnectorCache.put(remoteMbs, remoteConnect);
            // Counts users per connector. Two lookups with the same key share one connector and
            // leave its count at 2, so it stays open until both have closed.
            Integer users = remoteConnectorUsers.get(remoteConnect);
            remoteConnectorUsers.put(remoteConnect, users == null ? 1 : users + 1);
        } catch (Exception e) {
			// Any failure, including the IOException for a failed probe, surfaces as
			// ManagementRuntimeException.
			throw new ManagementRuntimeException("An error occured when getting a remoteMbeanServer!", e);
		} finally {
            writeLock.unlock();
        }

        return remoteMbs;
    }

	private static List< Object > calcConnectionId(String userName, String password, ClassLoader defaultClassLoader,
        JMXServiceURL serviceUrl) {
		// Arrays.asList compares element by element, so equal URLs with the same loader, user and
		// password map to the same cached connector. A null user and password are allowed.
		return Arrays.< Object >asList(serviceUrl, defaultClassLoader, userName, password);
	}

	/**
	 * Probes with getMBeanCount. Any Throwable counts as unusable, while a null connection counts
	 * as usable.
	 */
	private static boolean isMBeanServerConnectionEnabled(JMXConnector remoteConnect) {
		try {
			MBeanServerConnection remoteMbs = remoteConnect.getMBeanServerConnection();
			if (remoteMbs != null) {
				remoteMbs.getMBeanCount();
			}
        } catch (Throwable t) {
			return false;
		}
		return true;
	}

	/**
	 * 关闭远程的MBeanServer连接
	 * 
	 * @param mbs
	 *            远程的MBeanServer
	 */
	public static boolean closeJmxMBeanServerConnection(MBeanServerConnection mbs) {
		writeLock.lock();
		try {
            JMXConnector remoteConnect = remoteMBeanServerConnectorCache.get(mbs);

			if (remoteConnect != null) {
				// A connector that other callers still use stays open and cached.
				Integer users = remoteConnectorUsers.get(remoteConnect);
				// For example, a count of 2 becomes 1 and the method returns true, leaving the
				// connector and the connection's mapping in place. The next close finds a count of
				// 1 and closes the connector.
				if (users != null && users > 1) {
					remoteConnectorUsers.put(remoteConnect, users - 1);
					return true;
				}
				remoteConnectorUsers.remove(remoteConnect);
				// The cache is keyed by connection id, not by connector, so it is scanned by value
				// over a snapshot of its keys.
				for (Object connId : remoteConnectorCache.keySet().toArray()) {
					if (remoteConnect.equals(remoteConnectorCache.get(connId))) {
						remoteConnectorCache.remove(connId);
						break;
					}
				}
				// If close throws, the exception is logged as a warning and false is returned, and
				// the connection's mapping is left in place.
				remoteConnect.close();
			}
			// A connection not obtained from this factory just falls through here, and the method
			// still returns true.
			remoteMBeanServerConnectorCache.remove(mbs);

		} catch (Exception e) {
            log.warn("An error occured when closing JmxMBeanServerConnection!", e);
            return false;
		} finally {
			writeLock.unlock();
		}
		return true;
	}

    /**
     * Identifies a connection by service URL and environment, comparing environments entry by
     * entry.
     */
    protected static class ConnectionIdObject {
		private JMXServiceURL _serviceUrl = null;
		private Map< String, Object > _env = null;

		public ConnectionIdObject(JMXServiceURL serviceUrl, Map< String, Object > env) {
			this._serviceUrl = serviceUrl;
			this._env = env;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof ConnectionIdObject)) {
				return false;
			}
			ConnectionIdObject t = (ConnectionIdObject) o;

			if (_serviceUrl == null && t._serviceUrl != null) {
				return false;
			}
			if (_serviceUrl != null && !_serviceUrl.equals(t._serviceUrl)) {
				return false;
			}
			if (_env == null && t._env != null) {
				return false;
			}
			if (_env != null) {
				// Environments must match in size and in every key, with values that are equal or
				// both null.
				if (t._env == null || (_env.size() != t._env.size())) {
					return false;
				}
				for (Map.Entry< String, Object > entry : _env.entrySet()) {
					if (!t._env.containsKey(entry.getKey())) {
						return false;
					}

					if (entry.getValue() != null && !entry.getValue().equals(t._env.get(entry.getKey()))) {
						return false;
					}

					if (entry.getValue() == null && t._env.get(entry.getKey()) != null) {
						return false;
					}
				}
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Combines the URL hash and each key and value hash with the usual 17/37 scheme,
			// counting nulls as 0.
			int result = 17;
			result = 37 * result + (_serviceUrl == null ? 0 : _serviceUrl.hashCode());
			if (_env != null) {
				for (Map.Entry< String, Object > entry : _env.entrySet()) {
					result = 37 * result + (entry.getKey() == null ? 0 : entry.getKey().hashCode());
					result = 37 * result + (entry.getValue() == null ? 0 : entry.getValue().hashCode());
				}
			}

			return result;
		}
	}
}
