/*
 * Hands out Loggers from one global LogRepository and from separate repositories kept per
 * contribution name. Each repository is created on first request with LogRepository.create(null)
 * and only takes its settings when a register method passes a configuration location. The
 * unregister methods shut repositories down; the contribution one also drops the entry from the
 * cache.
 */
package com.allavan.runtime.core;

import com.allavan.system.logging.LogRepository;
import com.allavan.system.logging.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TraceLoggerFactory {
    /**
     * Set only inside the synchronized getLogRepository(), on first use.
     */
    private static LogRepository repository = null;

    public static void register(String traceLogConfigFileLocation) {
        TraceLoggerFactory.getLogRepository().configure(traceLogConfigFileLocation);
    }

    public static void unRegister() {
        // Does nothing if no logger was ever requested, and it does not create a repository just
        // to shut it down.
        if(repository != null)
            {
            repository.shutdown();
            }
    }

    /**
     * 获取全局的日志仓库，不存在时创建
     * 
     * @return LogRepository
     */
    public static synchronized LogRepository getLogRepository() {
        // The class lock makes concurrent first calls create a single repository.
        if(repository == null)
            {
            repository = LogRepository.create(null);
            }
        return repository;
    }

    public static Logger getLogger(Class<?> clazz) {
        return TraceLoggerFactory.getLogRepository().getLogger(clazz);
    }

    public static Logger getLogger(String loggerName) {
        return TraceLoggerFactory.getLogRepository().getLogger(loggerName);
    }

  //****************** 按Contribution区分的日志仓库 ************************************************/
    private static Map<String,LogRepository> contributionLogRepositoryCache 
        = new ConcurrentHashMap<String,LogRepository>();
    
    public static void registerContributionConfiguration(
			String contributionName, String resolvedLocation) {
		// Gets or creates the cached repository first, so loggers handed out before registration
		// belong to the same instance that gets configured here; the put stores that same instance
		// again.
		LogRepository repository = getLogRepository(contributionName);
		repository.configure(resolvedLocation);
		TraceLoggerFactory.contributionLogRepositoryCache.put(contributionName,repository);
	}

	public static void unRegisterContributionConfiguration(String contributionName) {
		// Removing before shutting down means a later request for this name builds a new,
		// unconfigured repository.
		LogRepository repository = TraceLoggerFactory.contributionLogRepositoryCache
				.remove(contributionName);
		if (repository != null) {
			repository.shutdown();
		}
	}

	/**
	 * Synchronized because the check-then-put on the ConcurrentHashMap is not atomic by itself;
	 * without the lock two threads could create two repositories for one name.
	 */
	private static synchronized LogRepository getLogRepository(
			String contributionName) {
		LogRepository repository = TraceLoggerFactory.contributionLogRepositoryCache
				.get(contributionName);
		if (repository == null) {
			repository = LogRepository.create(null);
			TraceLoggerFactory.contributionLogRepositoryCache.put(contributionName, repository);
		}
		return repository;
	}

	public static Logger getContributionTraceLogger(String contributionName, String loggerName) { 
		return getLogRepository(contributionName).getLogger(loggerName);
	}

	public static Logger getContributionTraceLogger(String contributionName, Class<?> clazz){
		return getLogRepository(contributionName).getLogger(clazz);
	}
}
