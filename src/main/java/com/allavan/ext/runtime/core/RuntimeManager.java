/*
 * Starts and stops the runtime under the class lock, with the started flag making repeated calls
 * do nothing. doStart records each configuration handler and MBean it adds in shared static lists,
 * and doStop undoes them in reverse order. When doStart fails part way, doStop runs at once to
 * undo what was done. The runtime listeners get the same event object on start and on stop.
 * shutdown is the only call that also closes the pieces kept across restarts.
 */
package com.allavan.ext.runtime.core;

import com.allavan.access.authorization.mbean.AccessAuthorizationConfigHandler;
import com.allavan.access.client.mbean.AccessChannelSecurityConfigHandler;
import com.allavan.access.client.mbean.AccessSecuritySettingConfigHandler;
import com.allavan.access.client.mbean.HandleAccessConfigHandler;
import com.allavan.access.client.mbean.ServiceRegister;
import com.allavan.access.client.mbean.ServiceVariable;
import com.allavan.access.client.mbean.ServiceVariableConfigHandler;
import com.allavan.access.http.mbean.AccessHttpConfigHandler;
import com.allavan.access.http.mbean.OnlineUserMonitor;
import com.allavan.common.config.ConfigurationFactory;
import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.common.config.mbean.IConfigHandler;
import com.allavan.engine.core.mbean.EngineConfigHandler;
import com.allavan.engine.core.mbean.FlowEngineManager;
import com.allavan.engine.core.mbean.PageflowManager;
import com.allavan.ext.runtime.resource.ResourceHelper;
import com.allavan.ext.system.config.ServerConfig;
import com.allavan.ext.system.helper.ApplicationHelper;
import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.IRuntimeListener;
import com.allavan.runtime.core.RuntimeEvent;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.runtime.core.mbean.Runtime;
import com.allavan.runtime.metadata.mbean.ApplicationMetaDataManager;
import com.allavan.runtime.metadata.mbean.ApplicationMetaDataManagerMBean;
import com.allavan.runtime.resource.impl.ResourceLoadManager;
import com.allavan.runtime.resource.mbean.ResourceLoad;
import com.allavan.runtime.resource.mbean.ResourceUpdate;
import com.allavan.system.Constants;
import com.allavan.system.ServerContext;
import com.allavan.system.application.mbean.ApplicationDeployer;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.dbtools.dbinit.mbean.DatabaseInitializer;
import com.allavan.system.domain.mbean.Domain;
import com.allavan.system.impl.deploy.DomainManager;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.impl.rmi.DeployRMIService;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.MBeanServerConnector;
import com.allavan.system.management.MBeanServerHttpAdaptor;
import com.allavan.system.management.ManagementRuntimeException;
import com.allavan.system.management.ObjectNameFactory;
import com.allavan.system.server.mbean.ServerDeployer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Starts and stops the runtime of the application that ApplicationContext names: logging, the
 * configurations and their handlers, the JMX connector, the HTTP console and the MBeans. The
 * connector, the console and the Runtime MBean are how stop and start are reached, so they stay
 * up across stop and close only at shutdown.
 */
public class RuntimeManager {

	private static Logger log = LogFactory.getLogger(RuntimeManager.class);

	/**
	 * Cleared by stop before doStop runs, so the runtime counts as stopped even if doStop throws.
	 */
	private static boolean started = false;

	/**
	 * Handlers in the order they were applied; doStop walks the list from the end, so the last
	 * handler applied is unloaded first.
	 */
	private static List<IConfigHandler> handlers = new ArrayList<IConfigHandler>();

	/**
	 * Names registered through register only; the Runtime MBean and the deployers are registered
	 * straight on the server and are not in this list.
	 */
	private static List<ObjectName> mbeanNames = new ArrayList<ObjectName>();

	/**
	 * A copy-on-write list, because add and remove are not synchronized and may run while start or
	 * stop iterate over it.
	 */
	private static List<IRuntimeListener> runtimeListeners = new CopyOnWriteArrayList<IRuntimeListener>();

	/** the event the runtime listeners were started with; stop hands it to them again */
	private static RuntimeEvent runtimeEvent;

	/**
	 * Created on the first start and reused by later ones; only shutdown closes it.
	 */
	private static MBeanServerConnector connector;

	/**
	 * Stays null on an embedded server or when the configured port is 0.
	 */
	private static MBeanServerHttpAdaptor httpAdaptor;

	/** the Runtime MBean stays registered across stop, so that start can be called on it again */
	private static ObjectName runtimeName;

	public static synchronized void start() {
		if (started) {
			return;
		}
		// Checked exceptions are wrapped in ManagementRuntimeException and runtime ones are
		// rethrown as they are; started stays false, so a later start tries again from the
		// beginning.
		try {
			doStart();
		} catch (Exception e) {
			log.error("Runtime start failed", e);
			// Undoes the finished part of doStart; runtimeEvent is only set right before the
			// listener loop, so a failure before that loop stops no listener.
			doStop();
			throw (e instanceof RuntimeException) ? (RuntimeException) e : new ManagementRuntimeException(e);
		}
		started = true;
		log.info("Runtime of application " + ApplicationContext.getInstance().getAppName() + " started");
	}

	public static synchronized void stop() {
		if (!started) {
			return;
		}
		started = false;
		doStop();
	}

	/**
	 * Stops the runtime, unregisters the Runtime MBean and closes the console and the connector,
	 * when the application goes away.
	 */
	public static synchronized void shutdown() {
		// The regular stop runs first, so the Runtime MBean, the console and the connector are the
		// last things closed.
		stop();
		if (runtimeName != null) {
			unregister(runtimeName);
			runtimeName = null;
		}
		if (httpAdaptor != null) {
			httpAdaptor.stop();
			httpAdaptor = null;
		}
		if (connector != null) {
			connector.stop();
			connector = null;
		}
	}

	/**
	 * A listener added while the runtime runs gets its start call only at the next start.
	 */
	public static void addRuntimeListener(IRuntimeListener listener) {
		runtimeListeners.add(listener);
	}

	public static void removeRuntimeListener(IRuntimeListener listener) {
		runtimeListeners.remove(listener);
	}

	private static void doStart() throws Exception {
		ApplicationContext app = ApplicationContext.getInstance();
		String war = app.getWarRealPath();
		// The path is joined without a separator, so "/app/" gives "/app/WEB-INF"; a null path is
		// passed on as null.
		EmbeddedSystemCache.getInstance().load(war == null ? null : war + "WEB-INF");
		// Cleared first, so the instance fetched next is built anew and not left over from an
		// earlier start.
		ServerContext.clear();
		ServerContext server = ServerContext.getInstance();

		String configDir = server.getServerHome() + File.separator + "config" + File.separator;
		// Logging is registered before any other step, and doStop unregisters it last, so every
		// step in between can log.
		LogFactory.register(configDir + "log4j-system.xml");
		TraceLoggerFactory.register(configDir + "log4j-trace.xml");

		// The order matters: the event takes index 0, 1 and 2 as the system, user and user-local
		// configuration.
		Configuration[] configurations = new Configuration[] { ConfigurationFactory.getSystemConfiguration(),
				ConfigurationFactory.getUserConfiguration(), ConfigurationFactory.getUserLocalConfiguration() };
		// the configuration handlers
		apply(new AccessAuthorizationConfigHandler(configurations));
		// A handler whose load or apply throws is not recorded, so stop does not unload it.
		apply(new AccessHttpConfigHandler(configurations));
		apply(new ServiceVariableConfigHandler(configurations));
		apply(new AccessChannelSecurityConfigHandler(configurations));
		apply(new AccessSecuritySettingConfigHandler(configurations));
		apply(new EngineConfigHandler(configurations));
		apply(new HandleAccessConfigHandler(app.getApplicationConfigPath() + File.separator + "handler-access.xml"));

		MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
		// The RMI connector listens on the server's local IP and admin port.
		if (connector == null) {
			MBeanServerConnector rmi = new MBeanServerConnector();
			rmi.setMBeanServer(mbs);
			rmi.setProtocol("rmi");
			rmi.setHost(server.getLocalIP());
			rmi.setPort(server.getAdminPort());
			rmi.start();
			connector = rmi;
		}

		// The console is bound to the localhost address only, and is started only for a positive
		// port when none is already running.
		int adaptorPort = server.isEmbedded() ? 0 : ServerConfig.getInstance().getHttpAdaptorPort();
		if (adaptorPort > 0 && httpAdaptor == null) {
			MBeanServerHttpAdaptor console = new MBeanServerHttpAdaptor(mbs);
			console.setHost(Constants.LOCALHOST_IP);
			console.setPort(adaptorPort);
			console.setAdaptorObjectName(buildName(ObjectNameFactory.MANAGEMENT_TYPE, "HttpAdaptor").toString());
			console.start();
			httpAdaptor = console;
		}

		// Registered straight on the server, not through register, so doStop leaves it and start
		// can be called on it again.
		if (runtimeName == null) {
			runtimeName = buildName(ObjectNameFactory.MANAGEMENT_TYPE, "RuntimeMBean");
			mbs.registerMBean(new Runtime(), runtimeName);
		}
		// the application's other MBeans
		register(ObjectNameFactory.MANAGEMENT_TYPE, new ServiceVariable(), "ServiceVariableMBean");
		// A name that is already registered makes registerMBean throw, which start answers with
		// doStop.
		register(ObjectNameFactory.MANAGEMENT_TYPE, new DatabaseInitializer(), "DatabaseInitializerMBean");
		register(ObjectNameFactory.MANAGEMENT_TYPE, new ServiceRegister(), "ServiceRegisterMBean");
		register(ObjectNameFactory.MONITOR_TYPE, new OnlineUserMonitor(), "OnlineUserMonitorMBean");
		register(ObjectNameFactory.MANAGEMENT_TYPE, new FlowEngineManager(), "FlowEngineManagerMBean");
		register(ObjectNameFactory.MANAGEMENT_TYPE, new PageflowManager(), "PageflowManagerMBean");
		register(ObjectNameFactory.MANAGEMENT_TYPE,
				new com.allavan.runtime.resource.mbean.ContributionMetaDataManager(), "ContributionMetaDataManagerMBean");
		register(ObjectNameFactory.MANAGEMENT_TYPE, new ResourceLoad(), "ResourceLoadMBean");
		register(ObjectNameFactory.MANAGEMENT_TYPE, new ResourceUpdate(), "ResourceUpdateMBean");
		register(ObjectNameFactory.MANAGEMENT_TYPE, new ApplicationMetaDataManager(), ApplicationMetaDataManagerMBean.MBEAN_NAME);

		// the domain (heart-beat on the admin, synchronising on a managed server) and the deploy service;
		// the MBeans of deployers, targets and applications, which the domain's MBeans also add and remove, leave at stop
		DomainManager.init();
		mbs.registerMBean(new ServerDeployer(DomainManager.getCurrentServer()), JMXHelper.newServerDeployerObjName());
		for (ApplicationModel application : ApplicationHelper.listApplications()) {
			// One deployer for each listed application, keyed by the application name.
			mbs.registerMBean(new ApplicationDeployer(application.getName()), JMXHelper.newAppDeployerObjName(application.getName()));
		}
		// Bound on the same IP and admin port as the connector; doStop unbinds it.
		DeployRMIService.bind(server.getLocalIP(), server.getAdminPort());
		// Only an admin server registers the Domain, before its targets; it goes through register,
		// so stop unregisters it.
		if (server.getStartupMode() == Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN) {
			register(JMXHelper.newDomainObjName(), new Domain());
			Domain.registerTargets();
		}

		// Contributions load after all MBeans are up, and the listeners are called last, in the
		// order they were added.
		ResourceLoadManager.loadContributions(ResourceHelper.listContributionLocations());
		runtimeEvent = new RuntimeEvent();
		runtimeEvent.setApplicationContext(app);
		runtimeEvent.setSystemConfiguration(configurations[0]);
		runtimeEvent.setUserConfiguration(configurations[1]);
		runtimeEvent.setUserLocalConfiguration(configurations[2]);
		for (IRuntimeListener listener : runtimeListeners) {
			listener.start(runtimeEvent);
		}
	}

	private static void doStop() {
		// Null when the listeners never started, so they are not stopped then; clearing it keeps a
		// second doStop from stopping them again.
		if (runtimeEvent != null) {
			for (IRuntimeListener listener : runtimeListeners) {
				listener.stop(runtimeEvent);
			}
			runtimeEvent = null;
		}
		ResourceLoadManager.unloadAll();
		// MBeans of servers, groups, applications and deployers registered since the start
		try {
			// A failure here is logged, not thrown, so the rest of the stop still runs.
			for (ObjectName pattern : JMXHelper.newDomainObjNamePatterns()) {
				for (ObjectName name : LocalMBeanServerFactory.getLocalMBeanServer().queryNames(pattern, null)) {
					unregister(name);
				}
			}
		} catch (Exception e) {
			log.warn("Cannot unregister the domain's MBeans", e);
		}
		DeployRMIService.unbind();
		DomainManager.stop();
		// Reverse order of registration, so the Domain goes before the MBeans registered ahead of
		// it.
		for (int i = mbeanNames.size() - 1; i >= 0; i--) {
			unregister(mbeanNames.get(i));
		}
		mbeanNames.clear();
		for (int i = handlers.size() - 1; i >= 0; i--) {
			// Only handlers that are AbstractConfigurationHandler get toUnload; the others are
			// just dropped by the clear.
			if (handlers.get(i) instanceof AbstractConfigurationHandler) {
				((AbstractConfigurationHandler) handlers.get(i)).toUnload();
			}
		}
		handlers.clear();
		TraceLoggerFactory.unRegister();
		LogFactory.unRegister();
	}

	private static ObjectName buildName(String type, String name) {
		// Each name is keyed by type, the current application's name and the given name.
		return ObjectNameFactory.buildObjectName(type, ApplicationContext.getInstance().getAppName(), name);
	}

	/**
	 * Loads and applies a configuration handler; stop unloads it.
	 */
	private static void apply(IConfigHandler handler) {
		// The handler is added to the list only after doLoad and doApply both return.
		handler.doApply(handler.doLoad());
		handlers.add(handler);
	}

	/**
	 * Registers an MBean under type, application name and name; stop unregisters it.
	 */
	private static void register(String type, Object mbean, String name) throws Exception {
		register(buildName(type, name), mbean);
	}

	private static void register(ObjectName objectName, Object mbean) throws Exception {
		LocalMBeanServerFactory.getLocalMBeanServer().registerMBean(mbean, objectName);
		// Recorded only after registration succeeds, so a failed one is never unregistered.
		mbeanNames.add(objectName);
	}

	private static void unregister(ObjectName name) {
		try {
			LocalMBeanServerFactory.getLocalMBeanServer().unregisterMBean(name);
		} catch (Exception e) {
			log.warn("Cannot unregister MBean " + name, e);
		}
	}
}
