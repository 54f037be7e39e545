/*
 * Declares the management operations for one group of servers. It covers the group's identity and
 * state, the application lifecycle (create, deploy, sync, delete, undeploy) and application
 * lookup, either group-wide or for one named server. It also covers export and import of
 * deployment files, adding and removing servers, and listing them. Group-wide operations report
 * through GroupOprStatusModel, while addServer and updateApplication return per-server or
 * per-application status types.
 */
package com.allavan.system.group.mbean;

import com.allavan.system.application.mbean.AppDataSourceModel;
import com.allavan.system.application.mbean.AppOprStatusModel;
import com.allavan.system.application.mbean.ApplicationModel;
import com.allavan.system.server.mbean.ServerModel;
import com.allavan.system.server.mbean.ServerOprStatusModel;

/**
 * GROUP MBean接口
 */
public interface GroupMBean {
	String getGroupName();
	String getType();
	String getVersion();
	boolean isCluster();
    GroupModel getGroup();
    //create/deploy/sync/delete/undeploy
    GroupOprStatusModel createApplication(String appName,boolean hasDefaultDS,String[] options);
    /**
     * Same as the overload above, except that the data source is given as a model instead of a
     * default-data-source flag.
     */
    GroupOprStatusModel createApplication(String appName, AppDataSourceModel dataSource,String[] options);
    GroupOprStatusModel deployApplication(String appName);
    GroupOprStatusModel syncApplication(String appName);
    GroupOprStatusModel deleteApplication(String appName);
    GroupOprStatusModel undeployApplication(String appName);
    //find/list
    ApplicationModel findApplication(String appName);
    /**
     * Narrows the lookup to the named server instead of the whole group.
     */
    ApplicationModel findApplication(String serverName,String appName);
    ApplicationModel[] listApplications();
    ApplicationModel[] listUserApplications();
    ApplicationModel[] listSystemApplications();
    
    /**
     * These per-server overloads mirror the three group-wide listings above.
     */
    ApplicationModel[] listApplications(String serverName);
    ApplicationModel[] listUserApplications(String serverName);
    ApplicationModel[] listSystemApplications(String serverName);
    //导出应用部署文件
    String exportApplication(String appName,String targetDir);
    //导入应用部署文件
    GroupOprStatusModel importApplication(String filePath);
    
    /**
     * Unlike deleteServer, this returns a single server's status, not a group status.
     */
    ServerOprStatusModel addServer(ServerModel server);
    GroupOprStatusModel deleteServer(String serverName);
    
    //配置管理方面的一些操作
    ServerModel[] listServers();
    //导出EOS_HOME目录
    String exportEosHome(String targetDir);
    String exportEar(String appName,String targetDir);
    String exportAppsForDeploy(String targetDir,String appNames[]);
    AppOprStatusModel updateApplication(String serverName,String appName);//替换EOS文件夹.

	boolean isActive();
}
