package com.allavan.ext.system.dbtools.dbinit;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Runs SQL script files of one database type on a connection and keeps a log of what ran.
 */
public abstract class Script {

	private StringBuffer log = new StringBuffer();

	/**
	 * @return the dbType of the script groups in sqlscripts.xml this script runs
	 */
	public abstract String getDBTypeName();

	/**
	 * Splits a script text into statements by this database's delimiters.
	 */
	protected abstract List splitStatements(String text);

	public void run(String scriptFilePath, boolean singleStatement, Connection conn, String encoding) throws Exception {
		String text = FileUtils.readFileToString(new File(scriptFilePath), encoding);
		List statements = singleStatement ? new ArrayList() : splitStatements(text);
		if (singleStatement && text.trim().length() > 0)
			statements.add(text.trim());
		logMsg("Run script " + scriptFilePath);
		int failed = 0;
		Statement stmt = conn.createStatement();
		try {
			for (int i = 0; i < statements.size(); i++) {
				String sql = (String) statements.get(i);
				try {
					stmt.execute(sql);
				} catch (Exception ex) {
					failed++;
					logMsg("  Fail to run sql: " + sql + "\n  " + ex.toString());
				}
			}
			if (!conn.getAutoCommit())
				conn.commit();
		} finally {
			stmt.close();
		}
		logMsg("  " + statements.size() + " statements, " + failed + " failed");
	}

	public void logMsg(String msg) {
		log.append(msg).append('\n');
	}

	/**
	 * @return the log so far, which is then cleared
	 */
	public String fetchLogMsg() {
		String ret = log.toString();
		log.setLength(0);
		return ret;
	}

}
