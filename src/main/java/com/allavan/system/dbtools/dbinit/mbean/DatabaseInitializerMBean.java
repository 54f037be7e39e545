package com.allavan.system.dbtools.dbinit.mbean;

public interface DatabaseInitializerMBean {
    /**
     * DB2 Database type
     */
    public static final String DBTYPE_DB2 = "db2";
    /**
     * Oracle Database type
     */
    public static final String DBTYPE_ORACLE = "oracle";
    /**
     * Informix Database type
     */
    public static final String DBTYPE_INFORMIX = "informix";
    /**
     * Sql Server Database type
     */
    public static final String DBTYPE_SQLSERVER = "sqlserver";
    /**
     * Sybase Database type
     */
    public static final String DBTYPE_SYBASE = "sybase";
    /**
     * Mysql Database type 
     */
    public static final String DBTYPE_MYSQL = "mysql";
    
    /**
     * 验证通过
     */
    public final static int VALID = 100;

    /**
     * JDBC驱动JAR包有问题,原因可能是找不到，或者版本不对.
     */
    public final static int JDBCJAR_ERROR = -1;
    
    /**
     * 无法实例化JDBC驱动类
     */
    public final static int DRIVER_ERROR = -2;
    
    /**
     * 异常1: 用户名/密码不正确,请重试!
     */
    public final static int USERORPWD_EEROR = -3;
    
    /**
     * 测试SQL语句执行错误
     */
    public final static int TESTSQL_ERROR = -4;
    
    /**
     * 异常2: 没有Create Table权限!
     */
    public final static int NO_CREATETABLE_PERMISSION = -5;
    
    /**
     * 异常3: 不能设置事务隔离级别!
     */
    public final static int ISOLATION_ERROR = -6;
    
    /**
     * JNDI参数不正确
     */
    public final static int JNDINAME_ERROR = -7;

    /**
     * JNDI参数找不到
     */
    public final static int JNDINAME_NOT_FOUND = -8;

    /**
     * <p>
     * Description: 对数据库做数据初始化
     * <p>
     *  
     * @param dbType 
     *          数据库类型
     * @return 初始化日志消息
     */
	public String initialize(String dbType);
	
	public String initialize(String dbType, String[] options);

	/**
     * <p>
     * Description: 对数据库做数据初始化
     * <p>
     *  指定数据库初始化文件夹
     * @param scriptsPath 	
     *           存放数据初始化定义的文件夹, 初始化文件夹由index.xml和若干个sqlscripts.xml组成.
     * @param dbType  
     *           数据库类型, 参见sqlscripts.xml文件中的数据库类型
     * @return 初始化日志消息 
     */
	public String initialize(String scriptsPath, String dbType);
	
	public String initialize(String scriptsPath, String dbType, String[] options);
	
	public String initializeByOptions(String dbType, String[] options);

	/**
	 * <p>
	 * Description: 创建数据库连接session
	 * <p>
	 * @param user 
	 *        用户名
	 * @param pwd 
	 *        密码
	 * @param jdbcurl
	 *        连接数据库的url
	 * @param jdbcDriver
	 *        jdbc驱动类  
	 * @return true-成功
	 * @exception 
	 *        创建连接失败或者jdbc驱动jar包问题          
	 */
	public boolean openConnection(String user, String pwd, String jdbcurl,
			String jdbcDriver) throws Exception;

	/**
	 * <p>
	 * Description: 判断数据库是否已经初始化
	 * 
	 * <p>
	 * 通过查询确定的表来判断数据库是否初始化.
	 * @param tableName
	 *       测试表的名称
	 * @return true-成功
	 */	
	public boolean isInitialized(String tableName);
	
	/**
	 * <p>
	 * Description: 通过option判断数据库是否已经初始化
	 * 
	 * <p>
	 * 通过查询确定的表来判断数据库是否初始化.
	 * @param optionName
	 *       控制项的名称
	 * @return true-成功
	 */
	public boolean isInitializedByOption(String optionName);

	/**
	 * <p>
	 * Description: 关闭数据库连接session
	 * <p>
	 */
	public void closeConnection();

	/**
	 * 验证C3P0数据库配置是否有效
	 * 
	 * @param jdbcDriver
	 * @param url
	 * @param user
	 * @param password
	 * @return int 验证通过返回100，否则返回负数
	 */
	public int validateC3p0DBConfig(String jdbcDriver, String url, String user, String password);
	
	public int validateC3p0DBConfig(String jdbcDriver, String url, String user, String password, int transactionIsolation);

	/**
	 * 验证C3P0数据库配置是否有效
	 * 
	 * @param driverFiles
	 * @param jdbcDriver
	 * @param url
	 * @param user
	 * @param password
	 * @param transactionIsolation
	 * @return int 验证通过返回100，否则返回负数
	 */
	public int validateC3p0DBConfig(String driverFiles, String jdbcDriver, String url, String user,
			String password, int transactionIsolation);

	public int validateC3p0DBConfig(String driverFiles, String jdbcDriver, String url, String user,
			String password, int transactionIsolation, String testConnSql);
	
	/**
	 * 验证JNDI名称配置的数据源是否有效
	 * 
	 * @param jndiName
	 *            JNDI名称
	 * @param transactionIsolation
	 *            JDBC事务隔离级别
	 * @return 验证通过返回100，否则返回负数
	 */
	public int validateJndiDBConn(String jndiName, int transactionIsolation);
	
	public int validateJndiDBConn(String jndiName, int transactionIsolation, String testConnSql);
	
	public DBInitOption[] getOptions();
}
