package com.allavan.system.logging;

import org.apache.log4j.Level;

/**
 * The log levels the Logger uses; TRACE, DEBUG ... FATAL are log4j's own.
 */
public class XLevel extends Level {

	private static final long serialVersionUID = 1L;

	protected XLevel(int level, String levelStr, int syslogEquivalent) {
		super(level, levelStr, syslogEquivalent);
	}
}
