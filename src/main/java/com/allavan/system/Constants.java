/*
 * Shared constant values: default address and ports for admin and managed servers, management bean
 * domain and type names, and the default data source JNDI name. Also server and database type
 * keys, log type codes with their log file base names, and directory and variable names for
 * embedded and contribution layouts. Nothing here is computed except DEFAULT_ENCODING, which is
 * defined from XML_ENCODING, so the two always hold the same value.
 */
package com.allavan.system;

public class Constants {

    /**
     * LOCALHOST_IP below holds the same loopback address as a separate constant, so changing one
     * does not change the other.
     */
    public static final String DEFAULT_LOCAL_IP = "127.0.0.1";
    public static final int DEFAULT_ADMIN_PORT = 6200;
    public static final int DEFAULT_MANAGED_PORT = 6299;

    public static final String DEFAULT_EOS_MBEAN_DOMAIN_NAME = "eos";
    public static final String DEFAULT_EOS_DOMAIN_NAME = "EOSDomain";
    public static final String MBEAN_TYPE_MANAGEMENT = "management";
    public static final String MBEAN_TYPE_CONFIG = "config";
    public static final String MBEAN_TYPE_MONITOR = "monitor";

    //服务器中，默认的系统数据源的JNDI NAME
    public static final String DEFAULT_SYS_DATASOURCE_JNDI_NAME = "EOSDefaultDataSource";

    public static final String DEFAULT_EOS_SERVER_NAME = "localserver";


    /**
     * Startup mode codes: 1 means the server starts as the admin server and 2 as a managed server.
     */
    public static final int EOSSERVER_STARTUP_MODE_AS_ADMIN = 1;
    public static final int EOSSERVER_STARTUP_MODE_AS_MANAGED = 2;

    public static final String EOS_HOME = "EOS_HOME";
    public static final String SERVER_TYPE_TOMCAT = "tomcat";
    public static final String SERVER_TYPE_JBOSS = "jboss";
    public static final String SERVER_TYPE_WEBLOGIC = "weblogic";
    public static final String SERVER_TYPE_WEBSPHERE = "websphere";
    public static final String SERVER_TYPE_OTHER = "other";

    public static final String DB_TYPE_MYSQL = "mysql";
    public static final String DB_TYPE_ORACLE = "oracle";
    public static final String DB_TYPE_SYBASE = "sybase";
    public static final String DB_TYPE_DB2 = "db2";
    public static final String DB_TYPE_INFORMIX = "informix";
    public static final String DB_TYPE_SQLSERVER = "sqlserver";

    public static final String XML_ENCODING = "UTF-8";

    public static final String EOS_ADMIN_APPNAME = "eos-governor";

    /**
     * OTHER is 0 while the named types run from 1 to 4; the file base names below exist only for
     * the four named types, not for OTHER.
     */
    public static final int EOS_LOG_TYPE_SYSTEM = 1;
    public static final int EOS_LOG_TYPE_ENGINE = 2;
    public static final int EOS_LOG_TYPE_TRACE = 3;
    public static final int EOS_LOG_TYPE_CONTRIBUTION = 4;
    public static final int EOS_LOG_TYPE_OTHER = 0;

    /**
     * Each base name pairs with the log type code of the same suffix above and carries no file
     * extension.
     */
    public static final String EOS_LOG_FILENAME_SYSTEM = "eos-sys";
    public static final String EOS_LOG_FILENAME_ENGINE = "eos-engine";
    public static final String EOS_LOG_FILENAME_TRACE = "eos-trace";
    public static final String EOS_LOG_FILENAME_CONTRIBUTION = "eos-contribution";

    public static final String WEBCONTENT_CONTRIBUTION_WORKINGDIR = "_webcontent";//在ECD的WORKINGDIR的下面，放置webcontent的信息
    public static final String WEBCONTENT_CONTRIBUTION_JAR = "webcontent";//在web应用里面的WEB-INF/lib下面，放置webcontent的SCA包信息

    public static final String EOSCONFIG_CONTRIBUTION_JAR = "META-INF";//EOS代码包中用于放置eosconfig.xml和eosapplication.xml配置信息的目录

    public static final String UNIT_TEST_FLAG = "UNIT_TEST";
    public static final String LOCALHOST_IP = "127.0.0.1";
    /**
     * This and EMBEDDED_APP_WORKINGDIR_NAME hold the same text but are separate constants, so one
     * can change without the other.
     */
    public static final String EMBEDDED_EOS_APP_NAME = "default"; //指定嵌入式容器下应用的名称。
    public static final String EMBEDDED_APP_WORKINGDIR_NAME = "default";

    /**
     * These two hold the names of settings, not paths; the DEFAULT_EMBEDDED_ pair below hold the
     * default directory names.
     */
    public static final String EMBEDDED_SERVER_HOME = "PRIMETON_SERVER_HOME";//指定嵌入式容器下PRIMETON_SERVER_HOME。
    public static final String EMBEDDED_SERVER_WORKDIR = "PRIMETON_SERVER_WORKDIR";//指定嵌入式容器下PRIMETON_SERVER_WORKDIR。
    public static final String DEFAULT_EMBEDDED_SERVER_HOME = "primetonserver";
    public static final String DEFAULT_EMBEDDED_SERVER_WORKDIR = "primetonwork";
    public static final String EOS_DEBUG = "EOS_DEBUG";
    public static final String EOS_PRODUCT = "Primeton EOS";
    public static final String BPS_PRODUCT = "Primeton BPS";
    public static final String DEFAULT_OPTION_NAME = "EOS";
    /**
     * Bound to XML_ENCODING, so editing that value changes both.
     */
    public static final String DEFAULT_ENCODING = XML_ENCODING;

    //在集群环境下，为了区别Domain中的成员服务器以及AdminServer，针对AdminServer将其名称定义为了如下静态常量
    public static final String ADMIN_SERVER_NAME_FOR_CLUSTER_MEMBER = "__AdminServer";
    
    public static final String ECD_EXF_DIR = "exf";
}
