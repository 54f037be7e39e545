package com.allavan.system.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * An independent log4j hierarchy. Loggers handed out stay valid when the repository is
 * configured again, because the hierarchy is reset and reconfigured in place.
 */
public class LogRepository {

	private final Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.DEBUG));

	private final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	private String logConfigFile;

	private LogRepository() {
	}

	/**
	 * A repository configured from the file, or unconfigured when the file is null.
	 */
	public static LogRepository create(String configFileLocation) {
		LogRepository repository = new LogRepository();
		if (configFileLocation != null) {
			repository.configure(configFileLocation);
		}
		return repository;
	}

	/**
	 * (Re)configures from a log4j XML file (.xml) or properties file.
	 */
	public synchronized void configure(String fileLocation) {
		hierarchy.resetConfiguration();
		if (fileLocation.toLowerCase().endsWith(".xml")) {
			new DOMConfigurator().doConfigure(fileLocation, hierarchy);
		} else {
			new PropertyConfigurator().doConfigure(fileLocation, hierarchy);
		}
		logConfigFile = fileLocation;
	}

	public void shutdown() {
		hierarchy.shutdown();
	}

	public String getLogConfigFile() {
		return logConfigFile;
	}

	public Logger getLogger(Class clazz) {
		return getLogger(clazz.getName());
	}

	public Logger getLogger(String name) {
		Logger logger = loggers.get(name);
		if (logger == null) {
			logger = new Logger(hierarchy.getLogger(name), this);
			loggers.put(name, logger);
		}
		return logger;
	}
}
