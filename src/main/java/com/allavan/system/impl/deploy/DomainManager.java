/*
 * Holds this JVM's domain model in a static field and keeps it current in one of two ways, chosen
 * by the startup mode. On the admin, init loads or creates the domain file, enters this server as
 * the admin, saves, and starts a daemon timer whose heartBeat polls every server and marks it
 * inactive after enough polls in a row go unanswered. The add, update and delete methods change
 * the model, rewrite the XML through save and, when a target is removed, drop its MBeans, records
 * and repository directory. On a managed server, init and the timer fetch a copy from the admin's
 * Domain MBean and overwrite the local file, falling back to that file when the admin cannot be
 * reached. Changes to the model and replacing it happen under the class lock, while heartBeat
 * polls outside it and takes the lock once per server.
 */
package com.allavan.system.impl.deploy;

import com.allavan.ext.system.management.LocalMBeanServerFactory;
import com.allavan.system.Constants;
import com.allavan.system.ServerContext;
import com.allavan.system.TargetEnv;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.domain.mbean.DomainMBean;
import com.allavan.system.domain.mbean.DomainModel;
import com.allavan.system.exception.DuplicatedResourceException;
import com.allavan.system.exception.IllegalManagedServerException;
import com.allavan.system.exception.ResourceDeleteException;
import com.allavan.system.exception.ResourceNotFoundException;
import com.allavan.system.exception.ResourcePersistException;
import com.allavan.system.group.mbean.GroupModel;
import com.allavan.system.impl.helper.JMXHelper;
import com.allavan.system.impl.rmi.RemoteServiceFactory;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.management.MBeanServerAccessor;
import com.allavan.system.management.MBeanServerFactory;
import com.allavan.system.server.mbean.ServerDeployerMBean;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.utility.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The live domain of this server. The admin server keeps it in config/domain.xml and watches its
 * servers' heart-beat; a managed server fetches it from the admin's Domain MBean, keeps it in
 * config/domain_managed.xml and fetches it again every synchronising interval.
 */
public class DomainManager {

	private static Logger log = LogFactory.getLogger(DomainManager.class);

	/**
	 * Null until init runs; getServer and getGroup check for this, the methods that change the
	 * domain do not.
	 */
	private static DomainModel domain;

	/**
	 * At most one timer at a time: it is always replaced through stop and then startTimer.
	 */
	private static Timer timer;

	/** failed heart-beats in a row, by server name */
	private static Map<String, Integer> failures = new HashMap<String, Integer>();

	private DomainManager() {
	}

	private static boolean isAdmin() {
		// Any startup mode other than the admin one is treated as managed.
		return ServerContext.getInstance().getStartupMode() == Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN;
	}

	private static File domainFile() {
		// The file name under <server home>/config is picked by mode, so an admin and a managed
		// copy have different names.
		return new File(ServerContext.getInstance().getServerHome(), "config" + File.separator
				+ (isAdmin() ? DomainModel.DOMAIN_CONFIG_FILE : DomainModel.DOMAIN_CONFIG_FILE_MANAGED));
	}

	/**
	 * (Re)loads the domain and starts the heart-beat (admin) or the synchronising (managed).
	 */
	public static synchronized void init() throws Exception {
		// Stopping first keeps a second init from leaving an old timer running, and missed-beat
		// counts start again from zero.
		stop();
		failures.clear();
		if (isAdmin()) {
			File file = domainFile();
			domain = file.exists() ? read(file) : new DomainModel();
			// This server is looked up under DEFAULT_EOS_SERVER_NAME. When it is absent, it is
			// added as built from the context; when present, only its IP and admin port are
			// refreshed and its other saved fields are kept.
			ServerModel self = domain.getServer(Constants.DEFAULT_EOS_SERVER_NAME);
			if (self == null) {
				self = currentServerFromContext();
				domain.addServer(self);
			} else {
				ServerModel now = currentServerFromContext();
				self.setIp(now.getIp());
				self.setAdminPort(now.getAdminPort());
			}
			self.setAdminServer(true);
			self.setActive(true);
			// Saved so that a newly created domain or a changed address is on disk at once.
			save();
		} else {
			try {
				// synchronize sets and saves the domain; if the admin does not answer, the last
				// saved copy is used, or an empty model when there is none.
				synchronize();
			} catch (Exception e) {
				log.warn("Cannot fetch the domain from the admin server, using " + domainFile(), e);
				domain = domainFile().exists() ? read(domainFile()) : new DomainModel();
			}
		}
		// startTimer reads the intervals from the domain, so the domain must be set before this
		// call.
		startTimer();
	}

	/**
	 * Stops the heart-beat or the synchronising.
	 */
	public static synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private static void startTimer() {
		// A daemon timer, so it does not keep the JVM alive.
		timer = new Timer("domain-" + (isAdmin() ? "heartbeat" : "synchronizer"), true);
		if (isAdmin()) {
			// Intervals are in seconds, with a floor of one: 0 or -5 give 1000 ms, and 5 gives
			// 5000 ms.
			long period = Math.max(1, domain.getHeartBeatInterval()) * 1000L;
			// The first round runs at once. RuntimeExceptions are caught because an uncaught
			// exception would cancel a java.util.Timer and stop all later rounds.
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						heartBeat();
					} catch (RuntimeException e) {
						log.error("Heart-beat failed", e);
					}
				}
			}, 0, period);
		} else {
			long period = Math.max(1, domain.getSynchronizingInterval()) * 1000L;
			// The first fetch comes one period later because init has just fetched.
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						synchronize();
					} catch (Exception e) {
						log.warn("Cannot synchronize the domain from the admin server", e);
					}
				}
			}, period, period);
		}
	}

	/** asks the admin's Domain MBean for the domain and keeps it */
	private static void synchronize() throws Exception {
		ServerContext ctx = ServerContext.getInstance();
		// The proxy targets the Domain MBean at the admin IP and port from the context, and this
		// server's own description goes with the request.
		DomainMBean admin = MBeanServerAccessor.newProxyInstance(MBeanServerFactory.getMBeanServer(
				ctx.getAdminServerIP(), ctx.getAdminServerPort()), JMXHelper.newDomainObjName().toString(),
				DomainMBean.class);
		// The remote call happens before the lock is taken, so a slow admin does not block other
		// domain calls.
		DomainModel fetched = admin.getDomain(currentServerFromContext());
		synchronized (DomainManager.class) {
			// Only a changed interval restarts the timer with the new period. The first fetch
			// (domain still null) and a fetch during init (timer null) do not restart it; init
			// starts the timer itself afterwards.
			boolean newInterval = domain != null
					&& domain.getSynchronizingInterval() != fetched.getSynchronizingInterval();
			domain = fetched;
			save();
			if (timer != null && newInterval) {
				stop();
				startTimer();
			}
		}
	}

	/**
	 * One round of heart-beat: each other server is alive when its deploy service is bound and its
	 * ServerDeployer MBean answers;
	 * the started state of its applications is copied into their records here, and a group's
	 * application counts as started while one member's is.
	 */
	private static void heartBeat() {
		// The whole round works on the domain as read here. The server list is copied so that
		// servers added or removed during a slow poll do not disturb the loop.
		DomainModel d = domain;
		for (ServerModel server : new ArrayList<ServerModel>(d.getServers())) {
			// Polling happens outside the lock because it may wait on the network.
			ApplicationModel[] apps = poll(server);
			synchronized (DomainManager.class) {
				if (apps != null) {
					failures.remove(server.getName());
					// The startup time is set only when the server changes from inactive to
					// active.
					if (!server.isActive()) {
						server.setStartupTime(new Date());
					}
					server.setActive(true);
					server.setLastActiveTime(new Date());
					DeployInfoManager.updateStartupStatus(server, apps);
				} else {
					Integer n = failures.get(server.getName());
					// With heartBeatTimes 3, the first and second misses leave the server active
					// and the third marks it inactive with a stop time. Later misses keep counting
					// without further change, and any answer resets the count.
					n = (n == null) ? 1 : n + 1;
					failures.put(server.getName(), n);
					if (server.isActive() && n >= d.getHeartBeatTimes()) {
						server.setActive(false);
						server.setStopTime(new Date());
					}
				}
			}
		}
		// Group states are worked out after all members have been polled, from their records.
		for (GroupModel group : new ArrayList<GroupModel>(d.getGroups())) {
			DeployInfoManager.updateStartupStatus(group);
		}
	}

	/** the applications of the server as its runtime reports them, or null when it does not answer */
	private static ApplicationModel[] poll(ServerModel server) {
		try {
			if (server.isAdminServer()) {
				// The admin asks itself directly instead of going through JMX.
				return ApplicationManager.listUserApplications(true);
			}
			// Only checks that the deploy service can be reached; any exception here counts as no
			// heart-beat.
			RemoteServiceFactory.getDeployService(server.getIp(), server.getAdminPort());
			return MBeanServerAccessor.newProxyInstance(
					MBeanServerFactory.getMBeanServer(server.getIp(), server.getAdminPort()),
					JMXHelper.newServerDeployerObjName().toString(), ServerDeployerMBean.class).listUserApplications();
		} catch (Exception e) {
			// Logged at debug level only, because a stopped server misses every round.
			log.debug("No heart-beat from " + server + ": " + e);
			return null;
		}
	}

	/** copies the started state of the server's applications into their records now */
	static void refreshStartupStatus(ServerModel server) {
		// A single poll on demand, used by validateAction. No answer leaves the records as they
		// are and adds nothing to the miss count.
		ApplicationModel[] apps = poll(server);
		if (apps != null) {
			DeployInfoManager.updateStartupStatus(server, apps);
		}
	}

	private static ServerModel currentServerFromContext() {
		ServerContext ctx = ServerContext.getInstance();
		// Built anew from the context on each call and not taken from the domain model.
		ServerModel server = new ServerModel(ctx.getServerName());
		server.setIp(ctx.getLocalIP());
		server.setAdminPort(ctx.getAdminPort());
		server.setJndiPort(ctx.getJndiPort());
		server.setType(ctx.getAppServerType());
		server.setVersion(ctx.getAppServerVersion());
		return server;
	}

	/**
	 * The live model itself; changes made through it are not saved by this method.
	 */
	public static DomainModel getActualDomain() {
		return domain;
	}

	/** a copy of the domain, as handed to managed servers */
	public static DomainModel getDomain() {
		return domain.clone();
	}

	public static ServerModel getServer(String name) {
		return domain == null ? null : domain.getServer(name);
	}

	public static ServerModel getActualServer(String name) {
		return getServer(name);
	}

	public static GroupModel getGroup(String name) {
		return domain == null ? null : domain.getGroup(name);
	}

	public static TargetEnv getTarget(String name, boolean isGroup) {
		return isGroup ? getGroup(name) : getServer(name);
	}

	/** the server of this JVM */
	public static ServerModel getCurrentServer() {
		ServerModel server = getServer(ServerContext.getInstance().getServerName());
		// When the domain does not list this JVM, for example before init, a description built
		// from the context is returned.
		return server != null ? server : currentServerFromContext();
	}

	public static boolean isActiveServer(String name) {
		if (name == null) {
			return false;
		}
		// This JVM's own name always counts as active, without looking at the model.
		if (name.equals(ServerContext.getInstance().getServerName())) {
			return true;
		}
		ServerModel server = getServer(name);
		return server != null && server.isActive();
	}

	public static ServerModel[] listServersOfGroup(String groupName) {
		GroupModel group = getGroup(groupName);
		if (group == null) {
			return new ServerModel[0];
		}
		return group.getServers().toArray(new ServerModel[0]);
	}

	public static synchronized void addGroup(GroupModel group) throws Exception {
		ApplicationManager.checkName("group", group.getName());
		// Duplicates are found ignoring case. Only the listed fields are copied into a fresh
		// GroupModel, so any members on the argument are not taken over.
		if (domain.hasGroupIgnorCase(group.getName())) {
			throw new DuplicatedResourceException("group", group.getName());
		}
		GroupModel added = new GroupModel(group.getName());
		added.setType(group.getType());
		added.setVersion(group.getVersion());
		added.setCluster(group.isCluster());
		added.setClusterAdminServerIP(group.getClusterAdminServerIP());
		added.setClusterAdminServerPort(group.getClusterAdminServerPort());
		domain.addGroup(added);
		save();
	}

	public static synchronized void addServer(ServerModel server) throws Exception {
		checkNewServer(server);
		// A new stand-alone server starts in no group, inactive and not admin; heartBeat sets it
		// active once it answers.
		ServerModel added = server.clone();
		added.setGroupName(null);
		added.setActive(false);
		added.setAdminServer(false);
		domain.addServer(added);
		save();
	}

	public static synchronized void addServerForGroup(String groupName, ServerModel server) throws Exception {
		GroupModel group = getGroup(groupName);
		if (group == null) {
			throw new ResourceNotFoundException("group", groupName);
		}
		checkNewServer(server);
		ServerModel added = server.clone();
		// The member takes the group's type and version, not the argument's.
		added.setGroupName(group.getName());
		added.setType(group.getType());
		added.setVersion(group.getVersion());
		added.setActive(false);
		added.setAdminServer(false);
		domain.addServer(added);
		group.addServer(added);
		save();
		// After saving, the member gets not-deployed records of every application of the group.
		ApplicationManager.addMemberRecords(group, added);
	}

	private static void checkNewServer(ServerModel server) {
		// A null name is reported as a duplicate, and the case-insensitive duplicate check runs
		// before the name pattern check.
		if (server.getName() == null || domain.hasServerIgnorCase(server.getName())) {
			throw new DuplicatedResourceException("server", server.getName());
		}
		ApplicationManager.checkName("server", server.getName());
	}

	public static synchronized void deleteGroup(String name) throws Exception {
		GroupModel group = getGroup(name);
		if (group == null) {
			throw new ResourceNotFoundException("group", name);
		}
		// Each member is removed from the domain and dropped, and then the group itself is
		// dropped.
		for (ServerModel server : group.getServers()) {
			domain.removeServer(server.getName());
			dropTarget(server);
		}
		domain.removeGroup(name);
		save();
		dropTarget(group);
	}

	/**
	 * A target that left the domain: its Application MBeans are unregistered, its applications
	 * and their records deleted.
	 */
	private static void dropTarget(TargetEnv target) throws Exception {
		MBeanServer mbs = LocalMBeanServerFactory.getLocalMBeanServer();
		// Built with "*" as the application name, so every Application MBean of the target is
		// unregistered.
		for (ObjectName name : mbs.queryNames(JMXHelper.newAppObjName(target, "*"), null)) {
			mbs.unregisterMBean(name);
		}
		// The target's deploy information is dropped before its repository directory is deleted.
		DeployInfoManager.forget(target);
		try {
			FileUtils.deleteDirectory(DeployInfoManager.targetDir(target));
		} catch (Exception e) {
			throw new ResourceDeleteException(target.isGroup() ? "group" : "server", target.getName(),
					"its applications are not all deleted", e);
		}
	}

	public static synchronized void deleteServerFromGroup(String groupName, String serverName) throws Exception {
		GroupModel group = getGroup(groupName);
		if (group == null) {
			throw new ResourceNotFoundException("group", groupName);
		}
		// The server must exist and its groupName must equal groupName exactly; otherwise it is
		// reported as not found.
		if (getServer(serverName) == null || !groupName.equals(getServer(serverName).getGroupName())) {
			throw new ResourceNotFoundException("server", serverName);
		}
		ServerModel server = getServer(serverName);
		// The server leaves the group and the domain, and the domain is saved before its MBeans
		// and files are dropped.
		group.removeServer(serverName);
		domain.removeServer(serverName);
		save();
		dropTarget(server);
	}

	public static synchronized void deleteServer(String name) throws Exception {
		if (getServer(name) == null) {
			throw new ResourceNotFoundException("server", name);
		}
		ServerModel server = getServer(name);
		domain.removeServer(name);
		save();
		dropTarget(server);
	}

	public static synchronized void updateServer(ServerModel server) throws Exception {
		if (getServer(server.getName()) == null) {
			throw new ResourceNotFoundException("server", server.getName());
		}
		domain.updateServer(server);
		save();
	}

	public static synchronized void updateGroup(GroupModel group) throws Exception {
		if (getGroup(group.getName()) == null) {
			throw new ResourceNotFoundException("group", group.getName());
		}
		domain.updateGroup(group);
		save();
	}

	/**
	 * A managed server that asks for the domain must be in it under its name, with its IP and its
	 * application server's type.
	 */
	public static void managedServerValidCheck(ServerModel server) throws Exception {
		// The checks run in order and the first failure is the reason given. A known server with
		// no type skips the type check, so any type is accepted.
		ServerModel known = getServer(server.getName());
		String reason = null;
		if (known == null) {
			reason = "it is not in the domain";
		} else if (!server.getIp().equals(known.getIp())) {
			reason = "its IP " + server.getIp() + " is not " + known.getIp();
		} else if (known.getType() != null && !known.getType().equals(server.getType())) {
			reason = "its type " + server.getType() + " is not " + known.getType();
		}
		if (reason != null) {
			throw new IllegalManagedServerException(server.getName(), reason, null);
		}
	}

	/**
	 * The timer is restarted so that the new interval takes effect now, and the new miss count
	 * applies from the next miss. A failed save is only logged.
	 */
	public static synchronized void modifyHeartBeatParams(int interval, int times) {
		domain.setHeartBeatInterval(interval);
		domain.setHeartBeatTimes(times);
		domain.updateTimestamp();
		saveQuietly();
		stop();
		startTimer();
	}

	/**
	 * No timer is restarted here: the admin's timer is the heart-beat, and managed servers pick up
	 * the new interval on their next fetch, where synchronize restarts their timer.
	 */
	public static synchronized void modifySynchronizingInterval(int interval) {
		domain.setSynchronizingInterval(interval);
		domain.updateTimestamp();
		saveQuietly();
	}

	private static void saveQuietly() {
		try {
			save();
		} catch (Exception e) {
			log.error(e);
		}
	}

	private static void save() throws Exception {
		File file = domainFile();
		try {
			// Writes one "domain" element with the intervals and timestamp as attributes, then the
			// servers, then the groups.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) doc.appendChild(doc.createElement("domain"));
			set(root, "name", domain.getName());
			set(root, "heartBeatInterval", "" + domain.getHeartBeatInterval());
			set(root, "heartBeatTimes", "" + domain.getHeartBeatTimes());
			set(root, "synchronizingInterval", "" + domain.getSynchronizingInterval());
			set(root, "timestamp", "" + domain.getTimestamp());
			// The active and admin flags and the start and stop times are not written; init and
			// heartBeat set them again at run time.
			for (ServerModel s : domain.getServers()) {
				Element e = (Element) root.appendChild(doc.createElement("server"));
				set(e, "name", s.getName());
				set(e, "ip", s.getIp());
				set(e, "adminPort", "" + s.getAdminPort());
				set(e, "jndiPort", "" + s.getJndiPort());
				set(e, "type", s.getType());
				set(e, "version", s.getVersion());
				set(e, "groupName", s.getGroupName());
			}
			for (GroupModel g : domain.getGroups()) {
				Element e = (Element) root.appendChild(doc.createElement("group"));
				set(e, "name", g.getName());
				set(e, "type", g.getType());
				set(e, "version", g.getVersion());
				set(e, "cluster", "" + g.isCluster());
				set(e, "clusterAdminServerIP", g.getClusterAdminServerIP());
				set(e, "clusterAdminServerPort", g.getClusterAdminServerPort());
				// Members are written by name only, and read links them back to the server
				// entries.
				for (ServerModel s : g.getServers()) {
					set((Element) e.appendChild(doc.createElement("member")), "name", s.getName());
				}
			}
			// The config directory is created on the first save.
			file.getParentFile().mkdirs();
			XmlUtil.saveToFile(doc, file.getPath());
		} catch (Exception e) {
			// Any failure while building or writing the file is reported as
			// ResourcePersistException, with the file path.
			throw new ResourcePersistException("domain", domain.getName(), file.getPath(), e);
		}
	}

	private static void set(Element e, String name, String value) {
		// Null values are left out, so read gets no attribute for them.
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	/**
	 * A missing or non-numeric interval, port or timestamp makes parsing throw, so the whole file
	 * fails to load. Servers are read before groups because member names are looked up among
	 * servers already read.
	 */
	private static DomainModel read(File file) throws Exception {
		Element root = XmlUtil.parseFileThrowsException(file).getDocumentElement();
		DomainModel d = new DomainModel();
		d.setName(root.getAttribute("name"));
		d.setHeartBeatInterval(Integer.parseInt(root.getAttribute("heartBeatInterval")));
		d.setHeartBeatTimes(Integer.parseInt(root.getAttribute("heartBeatTimes")));
		d.setSynchronizingInterval(Integer.parseInt(root.getAttribute("synchronizingInterval")));
		NodeList nodes = root.getElementsByTagName("server");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			ServerModel s = new ServerModel(e.getAttribute("name"));
			s.setIp(XmlUtil.getAttributeValue(e, "ip"));
			s.setAdminPort(Integer.parseInt(e.getAttribute("adminPort")));
			s.setJndiPort(Integer.parseInt(e.getAttribute("jndiPort")));
			s.setType(XmlUtil.getAttributeValue(e, "type"));
			s.setVersion(XmlUtil.getAttributeValue(e, "version"));
			s.setGroupName(XmlUtil.getAttributeValue(e, "groupName"));
			d.addServer(s);
		}
		nodes = root.getElementsByTagName("group");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			GroupModel g = new GroupModel(e.getAttribute("name"));
			g.setType(XmlUtil.getAttributeValue(e, "type"));
			g.setVersion(XmlUtil.getAttributeValue(e, "version"));
			g.setCluster(Boolean.parseBoolean(e.getAttribute("cluster")));
			g.setClusterAdminServerIP(XmlUtil.getAttributeValue(e, "clusterAdminServerIP"));
			g.setClusterAdminServerPort(XmlUtil.getAttributeValue(e, "clusterAdminServerPort"));
			NodeList members = e.getElementsByTagName("member");
			for (int j = 0; j < members.getLength(); j++) {
				// Members are the same ServerModel objects as the domain's servers, and a name
				// with no server entry is skipped.
				ServerModel s = d.getServer(((Element) members.item(j)).getAttribute("name"));
				if (s != null) {
					g.addServer(s);
				}
			}
			d.addGroup(g);
		}
		d.setTimestamp(Long.parseLong(root.getAttribute("timestamp")));
		return d;
	}
}
