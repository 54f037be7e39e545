/*
 * Maps a database type name to a new DelimitedScript configured with that database's statement
 * delimiters.
 */
package com.allavan.system.dbtools.impl.dbinit;

import com.allavan.ext.system.dbtools.dbinit.Script;

/**
 * Gives a fresh Script, with its own log, for a database type.
 */
public class ScriptFactory {

	public static Script getScript(String dbType) {
		// Matching ignores case and surrounding spaces; null or any other name throws
		// IllegalArgumentException naming the given type.
		String type = dbType == null ? "" : dbType.trim().toLowerCase();
		if ("mysql".equals(type) || "db2".equals(type) || "informix".equals(type))
			return new DelimitedScript(type, true, null);
		if ("oracle".equals(type))
			return new DelimitedScript(type, true, "/");
		if ("sqlserver".equals(type) || "sybase".equals(type))
			return new DelimitedScript(type, false, "go");
		throw new IllegalArgumentException("Unsupported database type: " + dbType);
	}

}
