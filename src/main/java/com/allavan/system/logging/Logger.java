/*
 * Wraps a log4j Category. Configuration calls pass straight to it, while trace through fatal all
 * funnel into the five-argument log. That method checks the level, formats the message with its
 * parameters through StringUtil and hands it to the Category with FQCN as the caller class name.
 * The shorter overloads fill missing arguments with null, and the Throwable-only forms pass an
 * empty message. The Category and the owning LogRepository are set at construction or later
 * through the package-level setters.
 */
package com.allavan.system.logging;

import com.allavan.system.utility.StringUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;

/**
 * 封装组织适合的日志格式，之后把日志信息交给日志框架
 */
public final class Logger {

	/**
	 * Passed to log4j as the fully qualified caller class name. log4j looks for it on the stack to
	 * decide which frame is reported as the call site, so a wrapping class should set its own name
	 * through setFQCN.
	 */
	private String FQCN = Logger.class.getName();

	private Category loggerDelegate;

	private LogRepository repository;

	/**
	 * 日志构造函数
	 * 
	 * @param delegate
	 * @param repository
	 */
	protected Logger(Category delegate, LogRepository repository) {
		this.repository = repository;
		this.loggerDelegate = delegate;
	}

	/**
	 * 设置实现
	 * 
	 * @param delegator
	 */
	void setLoggerDelegate(Category delegator) {
		this.loggerDelegate = delegator;
	}

	/**
	 * 设置logger所属的仓库
	 * 
	 * @param repository
	 */
	void setLoggerRepository(LogRepository repository) {
		this.repository = repository;
	}

	/**
	 * 获取日志的仓库
	 * 
	 * @return
	 */
	protected LogRepository getLogRepository() {
		return repository;
	}

	/**
	 * 获取日志名称
	 * 
	 * @return
	 */
	public String getName() {
		return loggerDelegate.getName();
	}
	
	/**
	 * 获取日志可加性
	 * 
	 * @return
	 */
	public boolean getAdditivity() {
		return loggerDelegate.getAdditivity();
	}

	/**
	 * 设置是否可加性
	 * 
	 * @param additivity
	 */
	public void setAdditivity(boolean additivity) {
		loggerDelegate.setAdditivity(additivity);
	}

	/**
	 * 获取日志级别
	 * 
	 * @return
	 */
	public Level getLevel() {
		return loggerDelegate.getLevel();
	}

	/**
	 * 生效日志级别
	 * 
	 * @return
	 */
	public Level getEffectiveLevel() {
		return loggerDelegate.getEffectiveLevel();
	}

	/**
	 * 设置日志级别
	 * 
	 * @param level
	 */
	public void setLevel(Level level) {
		loggerDelegate.setLevel(level);
	}

	/**
	 * 获取日志追加器,只返回直接配置的appender
	 * 
	 * @param appenderName
	 * @return
	 */
	public Appender getAppender(String appenderName) {
		return loggerDelegate.getAppender(appenderName);
	}

	/**
	 * 获取日志的所有追加器,只返回直接配置的appender
	 * 
	 * @return
	 */
	public Appender[] getAllAppenders() {
		// Copies the Category's appender enumeration into an array, so a Category with no
		// appenders of its own yields an empty array.
		return (Appender[]) Collections.list(loggerDelegate.getAllAppenders()).toArray(new Appender[0]);
	}

	/**
	 * 获取实际生效的所有追加器，沿父日志向上收集，直到遇到不可加的日志为止
	 * 
	 * @return
	 */
	public Appender[] getAllEffectiveAppenders() {
	    // Walks from this Category up to the root, appending each one's appenders in order and
	    // stopping after the first non-additive Category, whose appenders are still included. For
	    // example, child (additive, A) under parent (non-additive, B) under root (C) gives [A, B].
	    List< Appender > appenders = new LinkedList< Appender >();
		for (Category c = loggerDelegate; c != null; c = c.getParent()) {
			// Each Category is locked while its appender list is read and its additivity checked.
			synchronized (c) {
				appenders.addAll(appenders.size(), Collections.list(c.getAllAppenders()));
				if (!c.getAdditivity())
					break;
			}
		}
		
		return appenders.toArray(new Appender[0]);
		
	}
	
	/**
	 * 添加日志追加器
	 * 
	 * @param newAppender
	 */
	public void addAppender(Appender newAppender) {
		loggerDelegate.addAppender(newAppender);
	}

	/**
	 * 添加日志追加器
	 * 
	 * @param newAppenders
	 */
	public void addAppender(Appender[] newAppenders) {
		// A null array is ignored, and each element is passed to the Category as it is.
		if (newAppenders != null) {
			for (Appender newAppender : newAppenders)
				loggerDelegate.addAppender(newAppender);
		}
	}

	/**
	 * 删除日志追加器
	 * 
	 * @param appender
	 */
	public void removeAppender(Appender appender) {
		loggerDelegate.removeAppender(appender);
	}

	/**
	 * 删除日志追加器
	 * 
	 * @param appenderName
	 */
	public void removeAppender(String appenderName) {
		loggerDelegate.removeAppender(appenderName);
	}

	/**
	 * 删除所有日志追加器
	 */
	public void removeAllAppenders() {
		loggerDelegate.removeAllAppenders();
	}

	/**
	 * 判断日志 TRACE 级是否可用
	 * 
	 * @return TRACE 级是否可用
	 */
	public boolean isTraceEnabled() {
		return isLevelEnabled(XLevel.TRACE);
	}
	
	public boolean isDebugEnabled() {
		return isLevelEnabled(XLevel.DEBUG);
	}

	public boolean isInfoEnabled() {
		return isLevelEnabled(XLevel.INFO);
	}

	public boolean isWarnEnabled() {
		return isLevelEnabled(XLevel.WARN);
	}

	public boolean isErrorEnabled() {
		return isLevelEnabled(Level.ERROR);
	}

	public boolean isFatalEnabled() {
		return isLevelEnabled(Level.FATAL);
	}

	public void trace(String message) {
		trace(message, null, null);
	}

	public void trace(String message, Object[] params) {
		trace(message, params, null);
	}

	public void trace(Throwable t) {
		// An empty message is used so the Throwable still goes through the three-argument form.
		trace("", t);
	}

	public void trace(String message, Throwable t) {
		trace(message, null, t);
	}

	public void trace(String message, Object[] params, Throwable t) {
		log(XLevel.TRACE, FQCN, message, params, t);
	}

	public void debug(String message) {
		debug(message, null, null);
	}

	public void debug(String message, Object[] params) {
		debug(message, params, null);
	}

	public void debug(Throwable t) {
		debug("", t);
	}

	public void debug(String message, Throwable t) {
		debug(message, null, t);
	}

	public void debug(String message, Object[] params, Throwable t) {
		log(XLevel.DEBUG, FQCN, message, params, t);
	}

	public void info(String message) {
		info(message, null, null);
	}

	public void info(String message, Object[] params) {
		info(message, params, null);
	}

	public void info(Throwable t) {
		info("", t);
	}

	public void info(String message, Throwable t) {
		info(message, null, t);
	}

	public void info(String message, Object[] params, Throwable t) {
		log(XLevel.INFO, FQCN, message, params, t);
	}

	public void warn(String message) {
		warn(message, null, null);
	}

	public void warn(String message, Object[] params) {
		warn(message, params, null);
	}

	public void warn(Throwable t) {
		warn("", t);
	}

	public void warn(String message, Throwable t) {
		warn(message, null, t);
	}

	public void warn(String message, Object[] params, Throwable t) {
		log(XLevel.WARN, FQCN, message, params, t);
	}

	public void error(String message) {
		error(message, null, null);
	}

	public void error(String message, Object[] params) {
		error(message, params, null);
	}

	public void error(Throwable t) {
		error("", t);
	}

	public void error(String message, Throwable t) {
		error(message, null, t);
	}

	public void error(String message, Object[] params, Throwable t) {
		log(XLevel.ERROR, FQCN, message, params, t);
	}

	public void fatal(String message) {
		fatal(message, null, null);
	}

	public void fatal(String message, Object[] params) {
		fatal(message, params, null);
	}

	public void fatal(Throwable t) {
		fatal("", t);
	}

	public void fatal(String message, Throwable t) {
		fatal(message, null, t);
	}

	public void fatal(String message, Object[] params, Throwable t) {
		log(XLevel.FATAL, FQCN, message, params, t);
	}

	/**
	 * 判断日志 level 级别是否可用
	 * 
	 * @return level 级别是否可用
	 */
	public boolean isLevelEnabled(Level level) {
		// Delegates to log4j's isEnabledFor, which compares against the effective level inherited
		// from parents when none is set here.
		return loggerDelegate.isEnabledFor(level);
	}

	/**
	 * Tool method. This method is not meant for general use.
	 */
	public void log(Level level, String callerFQCN, String message, Throwable t) {
		// Sends the message unformatted and without a level check of its own.
		loggerDelegate.log(callerFQCN, level, message, t);
	}

	/**
	 * Tool method. This method is not meant for general use.
	 */
	public void log(Level level, String callerFQCN, String message, Object[] params, Throwable t) {
		// Checking the level first skips formatting entirely when the level is disabled.
		if (!isLevelEnabled(level))
			return;
		loggerDelegate.log(callerFQCN, level, StringUtil.format(message, params), t);
	}

	/**
	 * 设置调用者类名，不设置的话，缺省为com.eos.system.logging.Logger，
	 * 当该类被封装后，可设置为封装类名
	 * 
	 * @param fqcn
	 */

	public void setFQCN(String fqcn) {
		// Affects every later call on this instance, since all level methods read FQCN at call
		// time.
		this.FQCN = fqcn;
	}

}
