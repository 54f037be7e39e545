/*
 * Runs DatabaseInitializer against a live database whose URL, user and password come from system
 * properties. Because dropTables connects before every test, even the tests that only read options
 * need that database. Before each test, the process-wide embedded server home is pointed at the
 * test home and every table the tests create is dropped; after each test, the initializer's
 * connection is closed. keepServerHome and restoreServerHome save and restore the original home
 * around the whole class, reloading EmbeddedSystemCache so it follows the property. count() opens
 * its own connection so table contents are checked apart from the initializer's connection.
 */
package com.allavan.system.dbtools.dbinit.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.Context;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mariadb.jdbc.MariaDbDataSource;

import com.allavan.ext.system.embedded.EmbeddedSystemCache;
import com.allavan.system.Constants;

/**
 * Runs on the MariaDB that .ci/mariadb.sh sets up; its address comes from the surefire settings in pom.xml.
 */
public class DatabaseInitializerTest {

	private static final String URL = System.getProperty("dbinit.jdbc.url");
	private static final String USER = System.getProperty("dbinit.jdbc.user");
	private static final String PASSWORD = System.getProperty("dbinit.jdbc.password");
	private static final String DRIVER = "org.mariadb.jdbc.Driver";
	/** a server home whose scripts have a required module "base" and an optional one "extra" */
	private static final String TEST_HOME = new File("src/test/resources/dbinit-home").getAbsolutePath();
	/**
	 * The base module's script directory, passed to the overloads that take an explicit script
	 * directory.
	 */
	private static final String TEST_SCRIPTS = TEST_HOME + File.separator + "base" + File.separator + "dbscripts";

	/**
	 * JUnit builds a new test object per method, so every test gets a fresh initializer.
	 */
	private DatabaseInitializer initializer = new DatabaseInitializer();

	/**
	 * Read once before the first test, and put back once after the last.
	 */
	private static String oldHome;

	@BeforeClass
	public static void keepServerHome() {
		oldHome = System.getProperty(Constants.EMBEDDED_SERVER_HOME);
	}

	private static void useServerHome(String home) {
		System.setProperty(Constants.EMBEDDED_SERVER_HOME, home);
		// The cache is reloaded because it holds what it read from the earlier property value.
		EmbeddedSystemCache.getInstance().load(null);
	}

	@AfterClass
	public static void restoreServerHome() {
		if (oldHome == null)
			System.clearProperty(Constants.EMBEDDED_SERVER_HOME);
		else
			System.setProperty(Constants.EMBEDDED_SERVER_HOME, oldHome);
		EmbeddedSystemCache.getInstance().load(null);
	}

	@Before
	public void dropTables() throws Exception {
		useServerHome(TEST_HOME);
		Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
		try {
			Statement stmt = conn.createStatement();
			// Every table any test creates is dropped, EOS_UNIQUE_TABLE included, so isInitialized
			// and count start from nothing.
			String[] tables = { "EOS_UNIQUE_TABLE", "dbinit_base_t", "dbinit_extra_t", "dbinit_split_t" };
			for (int i = 0; i < tables.length; i++)
				stmt.execute("drop table if exists " + tables[i]);
		} finally {
			conn.close();
		}
	}

	@After
	public void close() {
		// Runs after every test, including those that never opened a connection.
		initializer.closeConnection();
	}

	private void open() throws Exception {
		// Opening must succeed, otherwise the test fails here rather than at a later step.
		assertTrue(initializer.openConnection(USER, PASSWORD, URL, DRIVER));
	}

	private int count(String table) throws Exception {
		Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
		try {
			// The table name is concatenated into the query; only fixed names are passed.
			ResultSet rs = conn.createStatement().executeQuery("select count(*) from " + table);
			rs.next();
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}

	@Test
	public void optionsListTheModulesOfIndex() {
		DBInitOption[] options = initializer.getOptions();
		assertEquals(2, options.length);
		assertEquals("base", options[0].getName());
		assertTrue(options[0].isRequired());
		assertEquals("extra", options[1].getName());
		assertFalse(options[1].isRequired());
	}

	@Test
	public void initializeNeedsAConnection() throws Exception {
		// Without an open connection the call returns this message instead of throwing. After the
		// connection is closed the message comes back, so closing resets that state.
		assertEquals("Open database connection first", initializer.initialize(DatabaseInitializerMBean.DBTYPE_MYSQL));
		open();
		initializer.closeConnection();
		assertEquals("Open database connection first", initializer.initialize(DatabaseInitializerMBean.DBTYPE_MYSQL));
	}

	@Test
	public void initializeRunsTheSampleScripts() throws Exception {
		// Switches to the project's own server home to run its real scripts; the next test's setup
		// switches back.
		useServerHome(new File("src/main/server-home").getAbsolutePath());
		open();
		assertFalse(initializer.isInitialized(null));
		assertFalse(initializer.isInitializedByOption("core"));
		String log = initializer.initialize(DatabaseInitializerMBean.DBTYPE_MYSQL);
		// The log is the assertion message, so a failure shows what ran.
		assertTrue(log, log.contains("mysql_core.sql") && log.contains("0 failed"));
		assertTrue(initializer.isInitialized(null));
		assertTrue(initializer.isInitializedByOption("core"));
	}

	@Test
	public void optionalModuleRunsOnlyWhenNamed() throws Exception {
		open();
		// With no options only the required module runs: three statements from base.sql, leaving
		// two rows.
		String log = initializer.initialize(TEST_SCRIPTS, DatabaseInitializerMBean.DBTYPE_MYSQL);
		assertTrue(log, log.contains("base.sql") && log.contains("3 statements, 0 failed"));
		assertFalse(log, log.contains("extra.sql"));
		assertEquals(2, count("dbinit_base_t"));
		assertFalse(initializer.isInitializedByOption("extra"));
		// Naming the optional module adds its script.
		initializer.initialize(TEST_SCRIPTS, DatabaseInitializerMBean.DBTYPE_MYSQL, new String[] { "extra" });
		assertTrue(initializer.isInitializedByOption("extra"));
	}

	@Test
	public void initializeByOptionsRunsOnlyTheNamedModules() throws Exception {
		open();
		// Only the named module runs here, so the required base is skipped, as isInitialized on
		// each table confirms.
		String log = initializer.initializeByOptions(TEST_SCRIPTS, DatabaseInitializerMBean.DBTYPE_MYSQL, new String[] { "extra" });
		assertTrue(log, log.contains("extra.sql"));
		assertFalse(log, log.contains("base.sql"));
		assertTrue(initializer.isInitialized("dbinit_extra_t"));
		assertFalse(initializer.isInitialized("dbinit_base_t"));
	}

	@Test
	public void sqlServerScriptSplitsAtGoLines() throws Exception {
		open();
		// The SQL Server type selects split.sql, whose statements are separated at GO lines, and
		// runs it on this database.
		String log = initializer.initialize(TEST_SCRIPTS, DatabaseInitializerMBean.DBTYPE_SQLSERVER);
		assertTrue(log, log.contains("split.sql") && log.contains("3 statements, 0 failed"));
		assertEquals(2, count("dbinit_split_t"));
	}

	@Test
	public void validateC3p0DBConfig() {
		assertEquals(DatabaseInitializerMBean.VALID, initializer.validateC3p0DBConfig(DRIVER, URL, USER, PASSWORD));
		// A wrong password maps to USERORPWD_EEROR. The longer overload runs a test query against
		// a missing table and gets TESTSQL_ERROR.
		assertEquals(DatabaseInitializerMBean.USERORPWD_EEROR, initializer.validateC3p0DBConfig(DRIVER, URL, USER, PASSWORD + "x"));
		assertEquals(DatabaseInitializerMBean.TESTSQL_ERROR,
				initializer.validateC3p0DBConfig(null, DRIVER, URL, USER, PASSWORD, -1, "select * from dbinit_no_such_t"));
	}

	@Test
	public void validateJndiDBConn() throws Exception {
		// The good source is bound under java:comp/env/ and the bad one without that prefix, yet
		// both are looked up by the short name.
		MariaDbDataSource ds = new MariaDbDataSource(URL);
		ds.setUser(USER);
		ds.setPassword(PASSWORD);
		TestContextFactory.BOUND.put("java:comp/env/jdbc/dbinit", ds);
		MariaDbDataSource badPassword = new MariaDbDataSource(URL);
		badPassword.setUser(USER);
		badPassword.setPassword(PASSWORD + "x");
		TestContextFactory.BOUND.put("jdbc/badpwd", badPassword);
		// New InitialContext instances use TestContextFactory while this property is set; the
		// finally block clears it and the bindings for other tests.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestContextFactory.class.getName());
		try {
			assertEquals(DatabaseInitializerMBean.VALID,
					initializer.validateJndiDBConn("jdbc/dbinit", Connection.TRANSACTION_READ_COMMITTED));
			assertEquals(DatabaseInitializerMBean.JNDINAME_NOT_FOUND, initializer.validateJndiDBConn("jdbc/none", -1));
			assertEquals(DatabaseInitializerMBean.USERORPWD_EEROR, initializer.validateJndiDBConn("jdbc/badpwd", -1));
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
			TestContextFactory.BOUND.clear();
		}
	}

}
