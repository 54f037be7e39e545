/*
 * Keeps one static LogRepository shared by all callers: register configures it from a file,
 * unRegister shuts it down, and getLogger draws loggers from it.
 */
package com.allavan.system.log;

import com.allavan.system.logging.LogRepository;
import com.allavan.system.logging.Logger;

/**
 * 日志记录工厂
 */
public class LogFactory {
	
	private static LogRepository repository = LogRepository.create(null);
	
	public static void register(String fileLocation) {
		repository.configure(fileLocation);
	}
	
	public static void unRegister() {
		repository.shutdown();
	}
	
	public static void setRepository(LogRepository logRepository) {
		// Only a repository without a config file replaces the current one.
		if (logRepository.getLogConfigFile() == null) {
			repository = logRepository;
			return;
		}
		
		repository.configure(logRepository.getLogConfigFile());
	}

	public static Logger getLogger(Class cls) {
		return repository.getLogger(cls);
	}

}
