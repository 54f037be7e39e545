package com.allavan.access.client;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;

import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.Constants;
import com.allavan.system.ServerContext;
import com.allavan.system.dbtools.dbinit.mbean.DatabaseInitializer;

/**
 * A copy of the sample server home whose data source is the service registry's test database.
 */
public class ClientTestHome {

	public static final String URL = System.getProperty("uddi.jdbc.url");

	private static final String USER = System.getProperty("dbinit.jdbc.user");

	private static final String PASSWORD = System.getProperty("dbinit.jdbc.password");

	/**
	 * Copies the sample home into dir and makes it the home of the current application "sample".
	 */
	public static void use(File dir) throws Exception {
		FileUtils.copyDirectory(new File("src/main/server-home"), dir);
		File conf = new File(dir, "working/sample/config/user-local-config.xml");
		FileUtils.writeStringToFile(conf,
				FileUtils.readFileToString(conf, "UTF-8").replaceAll("jdbc:mariadb:[^<]*", URL), "UTF-8");
		System.setProperty(Constants.EMBEDDED_SERVER_HOME, dir.getPath());
		EmbeddedSystemCache.getInstance().load(null);
		ServerContext.clear();
		ApplicationContext.getInstance().setAppName("sample");
	}

	public static void release() {
		System.clearProperty(Constants.EMBEDDED_SERVER_HOME);
		EmbeddedSystemCache.getInstance().load(null);
		ServerContext.clear();
	}

	/**
	 * Creates the tables of the sample's scripts anew in the test database.
	 */
	public static void initDatabase() throws Exception {
		Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
		try {
			conn.createStatement().execute("drop table if exists EOS_UNIQUE_TABLE, EOS_SERVICE_REGISTRY");
		} finally {
			conn.close();
		}
		DatabaseInitializer initializer = new DatabaseInitializer();
		initializer.openConnection(USER, PASSWORD, URL, "org.mariadb.jdbc.Driver");
		try {
			initializer.initialize(Constants.DB_TYPE_MYSQL);
		} finally {
			initializer.closeConnection();
		}
	}
}
