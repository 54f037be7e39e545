/*
 * Runs database initialization scripts over a shared JDBC connection and checks whether a database
 * configuration, reached through JNDI or a driver class, can connect and run DDL. The index.xml
 * file in a script directory lists moudle entries, each moudle file lists packages, and each
 * package's sqlscripts.xml lists scripts grouped by database type. Each matching script goes to a
 * Script from ScriptFactory, which also gathers the log text that is returned. The connection must
 * be opened with openConnection or given through setConnection before any initialize call or
 * isInitialized. The validate methods open and close their own connection and return status codes.
 */
package com.allavan.system.dbtools.dbinit.mbean;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.StringUtil;
import com.allavan.system.utility.XmlUtil;
import com.allavan.ext.system.dbtools.dbinit.Script;
import com.allavan.ext.system.helper.SystemHelper;
import com.allavan.system.dbtools.impl.dbinit.ScriptFactory;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DatabaseInitializer implements DatabaseInitializerMBean {

	private static Logger logger = LogFactory.getLogger(DatabaseInitializer.class);

	/**
	 * Shared by the initialize methods, isInitialized and isInitializedByOption. openConnection
	 * replaces it and closeConnection sets it back to null.
	 */
	private Connection connection;
	
	/**
	 * Script directory of the latest initialize call. initModule and initPackage resolve module
	 * files and package folders against it, so they rely on it having been set first.
	 */
	private String root;

	/**
	 * Prefixes that getDataSource tries, in order, when a lookup of the bare name fails.
	 */
	private static final String JNDI_PREFIX_JAVA = "java:/";
	private static final String JNDI_PREFIX_COMP_ENV = "java:comp/env/";
	
	public void setConnection(Connection conn) {
		connection = conn;

	}

	public String initialize(String dbType) {
	    // With no options, only modules whose required attribute is not "false" run.
	    return initialize(dbType, new String[0]);
	}

	public String initialize(String dbType, String[] options) {
	    return initialize(SystemHelper.getInstance().getDBScriptDir(), dbType, options);
	}
	
	public String initializeByOptions(String dbType, String[] options) {
		return initializeByOptions(SystemHelper.getInstance().getDBScriptDir(), dbType, options);
	}

	public String initialize(String scriptsPath, String dbType) {
	    return initialize(scriptsPath, dbType, new String[0]);
	}

	/**
	 * A module is skipped only when its required attribute equals "false" in any case and its name
	 * is not in options. A missing attribute reads as an empty string, so that module runs.
	 * Example: required="false" name="demo" runs for options {"demo"} but is skipped for an empty
	 * array.
	 */
	public String initialize(String scriptsPath, String dbType, String[] options) {
		logger.info("dbinit dbtype: " + dbType);
		logger.info("dbinit scriptsPath: " + scriptsPath);

		System.out.println("dbinit dbtype: " + dbType);
		System.out.println("dbinit scriptsPath: " + scriptsPath);

		// Set before the connection check, so even a call that returns early changes the directory
		// later used by initModule.
		this.root = scriptsPath;

		if(connection == null)
			return "Open database connection first";

		// Errors are recorded in the script's log rather than thrown, and the caller receives them
		// through fetchLogMsg.
		Script script = ScriptFactory.getScript(dbType);

		try {
		    Document doc = XmlUtil.parseFile(this.root + File.separatorChar + "index.xml");
			NodeList nl = XmlUtil.findNodes(doc, "sql/moudle");
			for(int i=0;i<nl.getLength();i++) {
				Node current = nl.item(i);
				
				if(current.getNodeType() == Node.ELEMENT_NODE) {
					Element curEle = (Element)current;
				    String required = curEle.getAttribute("required");
				    
				    // optional modules run only when selected
				    if("false".equalsIgnoreCase(required)) {
				    	String moduleName = curEle.getAttribute("name");
				    	if(!isInOptions(moduleName, options))
				    		continue;
				    }

				    // Modules run in index order. initModule does not catch parse errors, so a bad
				    // module file jumps to the catch below and the remaining modules are not run.
				    initModule(curEle.getAttribute("moudleFile"), script);
				}
			}

		} catch (Exception ex) {
			logger.warn(ex);
			script.logMsg("Fail to run sqls, expcetion:" + ex.toString());			
		}

		return script.fetchLogMsg();
	}
	
	/**
	 * Ignores the required attribute and runs only the modules named in options. A null or empty
	 * options array runs nothing.
	 */
	public String initializeByOptions(String scriptsPath, String dbType, String[] options) {
		logger.info("dbinit dbtype: " + dbType);
		logger.info("dbinit scriptsPath: " + scriptsPath);

		System.out.println("dbinit dbtype: " + dbType);
		System.out.println("dbinit scriptsPath: " + scriptsPath);

		this.root = scriptsPath;

		if(connection == null)
			return "Open database connection first";

		Script script = ScriptFactory.getScript(dbType);

		try {
		    Document doc = XmlUtil.parseFile(this.root + File.separatorChar + "index.xml");
			NodeList nl = XmlUtil.findNodes(doc, "sql/moudle");
			for(int i=0;i<nl.getLength();i++) {
				Node current = nl.item(i);
				
				if(current.getNodeType() == Node.ELEMENT_NODE) {
					Element curEle = (Element)current;
				    String moduleName = curEle.getAttribute("name");
				    if(isInOptions(moduleName, options)) {
				    	initModule(curEle.getAttribute("moudleFile"), script);
				    }
				}
			}

		} catch (Exception ex) {
			logger.warn(ex);
			script.logMsg("Fail to run sqls, expcetion:" + ex.toString());			
		}

		return script.fetchLogMsg();
	}
	
	/**
	 * Reads index.xml from the default script directory, not from root. Boolean.parseBoolean marks
	 * any value other than "true" as not required. A moudle with no required attribute therefore
	 * shows as optional here, yet the initialize methods still treat it as required.
	 */
	public DBInitOption[] getOptions() {
		List<DBInitOption> optionsList = new ArrayList<DBInitOption>(3);
		
		try {
			Document doc = XmlUtil.parseFile(SystemHelper.getInstance().getDBScriptDir() + File.separatorChar + "index.xml");
		    NodeList nl = XmlUtil.findNodes(doc, "sql/moudle");
		    for(int i=0;i<nl.getLength();i++) {
		    	Node current = nl.item(i);
		    	if(current.getNodeType() == Node.ELEMENT_NODE) {
		    		Element curEle = (Element)current;
		    		String required = curEle.getAttribute("required");
				    String moduleName = curEle.getAttribute("name");
		    		DBInitOption opt = new DBInitOption();
		    		opt.setName(moduleName);
		    		opt.setRequired(Boolean.parseBoolean(required));
		    		optionsList.add(opt);
		    	}
		    }
		} catch (Exception ex) {
			// On a failure, the options parsed so far are still returned, which may be an empty
			// array.
			logger.error(ex);
		}
		
		return optionsList.toArray(new DBInitOption[optionsList.size()]);
	}
	
	/**
	 * Matching is exact and case-sensitive. A null options array matches nothing.
	 */
	private static boolean isInOptions(String moduleName, String[] options) {
		if(options == null)
			return false;
		
		for(String option : options) {
			if(option.equals(moduleName))
				return true;
		}
		
		return false;
	}

	private void initModule(String moduleFile, Script script) {
		Document doc = XmlUtil.parseFile(root + File.separatorChar + moduleFile);
		String xpath = "sql-app/app/package";
		// Each package element's location child is a folder relative to root.
		NodeList nl = XmlUtil.findNodes(doc, xpath);

		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String packageLocation = XmlUtil.getNodeValue(e, "location");
				initPackage(root, packageLocation, script);
			}
		}

	}

	private void initPackage(String dbinitPath, String packageLocation, Script script) {

		// baseDir ends with a separator, so script names can be appended directly.
		String baseDir = dbinitPath + File.separatorChar
				+ packageLocation + File.separatorChar;

		String filePath = baseDir + "sqlscripts.xml";

		try {
			// Only scripts in the group whose dbType equals the script's type name are selected.
			// Example: if getDBTypeName returns "Oracle", the path is
			// scripts/group[@dbType="Oracle"]/script and groups for other types are ignored.
			String xpath = "scripts/group[@dbType=\""
					+ script.getDBTypeName() + "\"]/script";
			Document doc = XmlUtil.parseFile(filePath);

			NodeList nl = XmlUtil.findNodes(doc, xpath);

			if (nl != null) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);

					String name = e.getAttribute("name");

					String singleStmt = e.getAttribute("singleStatement");

				    String encoding = e.getAttribute("fileEncoding");
				    // A blank or missing fileEncoding falls back to the JVM's file.encoding
				    // property. The chosen value is trimmed before use.
				    if(encoding == null || "".equals(encoding.trim()))
				    	encoding = System.getProperty("file.encoding");
					
					// Only "true" in any case selects single-statement mode. Any other value,
					// including a missing one, does not.
					boolean single = "true".equalsIgnoreCase(singleStmt);

					script.run(baseDir + name, single, connection, encoding.trim());
				}
			}

		} catch (Exception ex) {
			logger.warn(ex);
			script.logMsg("Fail to run sqls, expcetion:" + ex.toString());			
		}
	}

	/**
	 * <p>
	 * Description: 创建数据库连接session
	 * <p>
	 */
	public boolean openConnection(String user, String pwd, String jdbcurl,
			String jdbcDriver) throws Exception {

		// Loading the driver class first lets DriverManager find it. A bad class name throws here,
		// before the existing connection is closed.
		Class.forName(jdbcDriver);

		// The old connection is dropped first. If getConnection then throws, the field stays null.
		closeConnection();
		connection = DriverManager.getConnection(jdbcurl, user, pwd);

		return connection != null;
	}

	/**
	 * <p>
	 * Description: 判断数据库是否已经初始化
	 * <p>
	 * 
	 */
	public boolean isInitialized(String tableName) {
		if(connection == null)
			return false;
		
		ResultSet rs = null;
		Statement stmt = null;
		String testSql = null;
		// The database counts as initialized when selecting from the table succeeds. Any failure,
		// such as a missing table, gives false. No rows are read.
		if (tableName != null)
			testSql = "select * from " + tableName;
		else
			testSql = "select * from EOS_UNIQUE_TABLE";

		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(testSql);
			return true;// executed successfully

		} catch (Exception ex) {
			logger.warn(ex);
			return false;// use table name check failedly

		} finally {
			if (rs != null)
				try { rs.close(); } catch (Exception ex) {}
			if (stmt != null)
				try { stmt.close(); } catch (Exception ex) {}
		}

	}
	
	/**
	 * <p>
	 * Description: 判断数据库是否已经有某个option指定的模块
	 * <p>
	 * 
	 */
	public boolean isInitializedByOption(String optionName) {
		if(connection == null)
			return false;
		
		boolean inited = false;
		
		String dbscriptDir = SystemHelper.getInstance().getDBScriptDir();
		// These parse calls are outside the try, so their exceptions reach the caller instead of
		// returning false.
		Document doc = XmlUtil.parseFile(dbscriptDir + File.separatorChar + "index.xml");
		NodeList nl = XmlUtil.findNodes(doc, "sql/moudle");
		try {
		    for(int i=0;i<nl.getLength();i++) {
		    	Node current = nl.item(i);
		    	
		    	if(current.getNodeType() == Node.ELEMENT_NODE) {
		    		Element curEle = (Element)current;
		    		String moduleName = curEle.getAttribute("name");
		    		// For each moudle with this name, the test-table attribute on its sql-app root
		    		// is checked through isInitialized. The first one that reports initialized
		    		// returns true.
		    		if(moduleName.equals(optionName)) {
		    			String moduleFile = curEle.getAttribute("moudleFile");
		    			Document moduleDoc = XmlUtil.parseFile(dbscriptDir + File.separatorChar + moduleFile);
		    			String xpath = "sql-app";
		    			Node rootNode = XmlUtil.findNode(moduleDoc, xpath);
		    			String tableName = XmlUtil.getAttributeValue(rootNode, "test-table");
		    			inited = this.isInitialized(tableName);
		    			if(inited) {
		    				return true;
		    			}
		    		}
		    	}
		    }
		} catch (Exception ex) {
			logger.warn(ex);
		    return false;
		}
		
		return false;	
	}

	/**
	 * <p>
	 * Description: 关闭数据库连接session
	 * <p>
	 * 
	 */
	public void closeConnection() {

		// Close errors are ignored, and the field is cleared either way.
		if (connection != null)
			try {
				connection.close();
			} catch (Exception ex) {
			}
		connection = null;

	}

	/**
	 * 验证JNDI名称配置的数据源是否有效
	 * 
	 * @param jndiName
	 *            JNDI名称
	 * @param transactionIsolation
	 *            JDBC事务隔离级别
	 * @return 验证通过返回100，否则返回负数
	 */
	public int validateJndiDBConn(String jndiName, int transactionIsolation) {
	    return validateJndiDBConn(jndiName, transactionIsolation, null);
	}

	/**
	 * Status is chosen by the first step that fails. A blank name gives JNDINAME_ERROR and a null
	 * lookup gives JNDINAME_NOT_FOUND. An exception while getting the data source, connection or
	 * statement gives USERORPWD_EEROR. A failing test query gives TESTSQL_ERROR. Otherwise
	 * validateConnection decides.
	 */
	public int validateJndiDBConn(String jndiName, int transactionIsolation, String testConnSql) {
		// 1.调用InitialContext的构造方法，生成Context对象
		// 2.调用Context对象的lookup方法获得数据源的引用，找不到即失败
		// 3.验证数据源配置是否有效
		Connection conn = null;
		Statement statement = null;
		if (jndiName == null || jndiName.trim().length() == 0) {
			return JNDINAME_ERROR;
		}
		try {
			try {
				DataSource ds = getDataSource(jndiName);
				// 2.
				if (ds == null) {
					return JNDINAME_NOT_FOUND;
				}
				// 3.
				conn = ds.getConnection();
				statement = conn.createStatement();
			} catch (Exception e) {
				logger.error(e);
				return USERORPWD_EEROR;
			}
			try {
			    if(testConnSql != null && testConnSql.trim().length() > 0) {
			    	statement.executeQuery(testConnSql);
			    }
			} catch (Exception e) {
				logger.warn(e);
				return TESTSQL_ERROR;
			} 

			return validateConnection(conn, statement, transactionIsolation);
		} finally {
			// 这个无论如何要关闭，时间很快
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Example for "jdbc/ds": it tries "jdbc/ds", then "java:/jdbc/ds", then
	 * "java:comp/env/jdbc/ds", and returns the first DataSource found. A failed cast also moves on
	 * to the next name. If InitialContext cannot be built, ctx stays null, every later lookup
	 * throws, and null is returned.
	 */
	private static DataSource getDataSource(String dataSourceName) throws Exception {
		// 可能有多种配置方式，
		// 可以是java:/xxxx或者java:comp/env/xxxx或者直接是xxxx，可能出异常，需要分别处理
		DataSource ds = null;
		Context ctx = null;
		try {
			try {
				ctx = new InitialContext();
				ds = (DataSource) ctx.lookup(dataSourceName);
			} catch (Exception ignore) {
				try {
					ds = (DataSource) ctx.lookup(JNDI_PREFIX_JAVA + dataSourceName);
				} catch (Exception e) {
					try {
						ds = (DataSource) ctx.lookup(JNDI_PREFIX_COMP_ENV + dataSourceName);
					} catch (Exception e2) {
					}
				}
			}
		} finally {
			// 这个无论如何要关闭，时间很快
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (Exception ignore) {
			}
		}
		return ds;
	}

	/**
	 * <p>
	 * Description: 验证从数据源得到的Connection
	 * <p>
	 * 
	 * @param conn
	 * @param statement
	 * @param transactionIsolation
	 * @return 验证通过返回100，否则返回负数
	 */
	private int validateConnection(Connection conn, Statement statement, int transactionIsolation) {
		String tableName = null;
		// 4. 验证从数据源得到的Connection，是否能够在数据库中创建表
		// 这个操作实际上已经包含了验证数据源是否可以执行DDL
		try {
			// The current time in milliseconds keeps the test table name distinct across calls.
			// Any failure, including a failed drop after a successful create, returns
			// NO_CREATETABLE_PERMISSION.
			tableName = "xxx_EOS_" + System.currentTimeMillis();
			statement.execute("create table " + tableName + "(abcdef char(10))");
			statement.execute("drop table " + tableName);
		} catch (Exception ex) {
			logger.warn("no privilege to create tables", ex);
			return NO_CREATETABLE_PERMISSION;
		}
		// 5. 验证事务隔离级别是否能够设置
		if (transactionIsolation != -1) {
			try {
				conn.setTransactionIsolation(transactionIsolation);
			} catch (Exception e) {
				logger.warn(e);
				return ISOLATION_ERROR;
			}
		}
		return VALID;
	}

	/**
	 * Maps an exact driverFiles string to its URLClassLoader. Entries are never removed, so the
	 * same jar list reuses one loader.
	 */
	private static Hashtable classLoaderCache = new Hashtable();

	/**
	 * <p>
	 *  Description: 验证C3P0数据库配置是否有效
	 * <p>
	 * @param jdbcDriver 数据库驱动程序类名
	 * @param url 连接URL
	 * @param user 用户名
	 * @param password 密码
	 * @return 数据库配置有效返回100，否则返回负数
	 */
	public int validateC3p0DBConfig(String jdbcDriver, String url, String user, String password) {
		return validateC3p0DBConfig(jdbcDriver, url, user, password, -1);
	}

	/**
	 * <p>
	 *  Description: 验证C3P0数据库配置是否有效
	 * <p>
	 * @param jdbcDriver 数据库驱动程序类名
	 * @param url 连接URL
	 * @param user 用户名
	 * @param password 密码
	 * @param transactionIsolation JDBC事务隔离级别
	 * @return 数据库配置有效返回100，否则返回负数
	 */
	public int validateC3p0DBConfig(String jdbcDriver, String url, String user, String password,
			int transactionIsolation) {
		return validateC3p0DBConfig(null, jdbcDriver, url, user, password, transactionIsolation);
	}

	/**
	 * <p>
	 *  Description: 验证C3P0数据库配置是否有效
	 * <p>
	 * @param driverFiles 驱动程序所在JAR包的路径
	 * @param jdbcDriver 数据库驱动程序类名
	 * @param url 连接URL
	 * @param user 用户名
	 * @param password 密码
	 * @param transactionIsolation JDBC事务隔离级别
	 * @return 数据库配置有效返回100，否则返回负数
	 */
	public int validateC3p0DBConfig(String driverFiles, String jdbcDriver, String url, String user, String password,
			int transactionIsolation) {
		return validateC3p0DBConfig(driverFiles, jdbcDriver, url, user, password, transactionIsolation, null);
	}
	
	public int validateC3p0DBConfig(String driverFiles, String jdbcDriver, String url, String user, String password,
			int transactionIsolation, String testConnSql) {
	    // 1.生成ClassLoder(Class.forName(X)对应一个URLClassLoader)
		// 2.以上一步生成的ClassLoader为参数，生成Driver对象(Driver dr = new sun.jdbc.odbc.JdbcOdbcDriver())
		// 3.调用Driver对象的connect方法获得Connection对象(this.con = dr.connect("jdbc:odbc:odbcSource"))
		// 4.验证从数据源得到的Connection，是否能够在数据库中创建表
		// 这个操作实际上已经包含了验证数据源是否可以执行DDL
		// 5.验证事务隔离级别是否能够设置

		if (null == jdbcDriver || jdbcDriver.trim().length() == 0) {
			return DRIVER_ERROR;
		}
		// A null driverFiles becomes "", so the driver is loaded from the classpath branch below.
		driverFiles = null == driverFiles ? "" : driverFiles.trim();
		Driver driver = null;

		if (null != driverFiles && driverFiles.trim().length() != 0) {
			try {
				URLClassLoader loader = getURLClassLoader(driverFiles);
				// getURLClassLoader gives null when the string has no tokens, for example ";;".
				if (loader == null)
				    return JDBCJAR_ERROR;

				// 1.
				try {
				    // Load or instantiation failures are only logged. driver stays null and
				    // DRIVER_ERROR is returned. Exceptions from building the loader give
				    // JDBCJAR_ERROR.
				    Class driverClass = loader.loadClass(jdbcDriver);
				    driver = (Driver)driverClass.newInstance();
				} catch (Exception e) {
				    logger.warn(e);
				}

				// 2.
				if (driver == null)
					return DRIVER_ERROR;
			} catch (Exception e) {
				logger.warn(e);
				return JDBCJAR_ERROR;
			}
		} else {
			// load driver class from root classpath
			try {
				// Uses the class loader of this class. Any failure leaves driver null, which gives
				// DRIVER_ERROR.
				driver = (Driver) Class.forName(jdbcDriver).newInstance();
			} catch (Exception e) {
				logger.warn(e);
			}
			if (driver == null)
				return DRIVER_ERROR;
		}

		Connection conn = null;
		Statement statement = null;
		try {
			// 3.
			try {
				Properties properties = new Properties();
				// A null user makes setProperty throw. The catch turns that into USERORPWD_EEROR.
				// The password is set only when it is not blank.
				properties.setProperty("user", user);
				if (StringUtil.isNotNullAndBlank(password))
				    properties.setProperty("password", password);
				conn = driver.connect(url, properties);
				// Under JDBC, connect returns null when the driver does not accept the URL. That
				// case is reported the same as bad credentials.
				if (null == conn)
				    return USERORPWD_EEROR;
				statement = conn.createStatement();
			} catch (Exception ex) {
			    logger.warn(ex);
				return USERORPWD_EEROR;
			}
			try {
			    if(testConnSql != null && testConnSql.trim().length() > 0) {
			    	statement.executeQuery(testConnSql);
			    }
			} catch (Exception ex) {
				logger.warn(ex);
				return TESTSQL_ERROR;
			} 

			return validateConnection(conn, statement, transactionIsolation);
		} finally {
			// 这个无论如何要关闭，时间很快
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ignore) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ignore) {
			}
		}

	}

	/**
	 * 从用分号(;)分隔的JAR包路径段得到类加载器(URLClassLoader)
	 * 
	 * @param driverFiles
	 * @return
	 * @throws Exception
	 */
	private static URLClassLoader getURLClassLoader(String driverFiles) throws Exception {
		// Splits on ";" and turns each token into a file URL. Example: "a.jar;lib/b.jar" gives two
		// URLs for one loader, cached under that exact string.
		URLClassLoader loader = (URLClassLoader) classLoaderCache.get(driverFiles);
		if (loader == null) {
			StringTokenizer st = new StringTokenizer(driverFiles, ";");
			ArrayList fileList = new ArrayList();
			File file = null;
			while (st.hasMoreTokens()) {
				file = new File(st.nextToken());
				fileList.add(file);
			}
			URL[] urls = new URL[fileList.size()];
			int length = urls.length;
			for (int i = 0; i < length; i++) {
				urls[i] = ((File) fileList.get(i)).toURL();
			}
			// With no tokens nothing is cached, so a later call with the same string tries again.
			loader = urls.length > 0 ? new URLClassLoader(urls) : null;
			if (loader != null)
				classLoaderCache.put(driverFiles, loader);
		}

		return loader;

	}

}
