package com.allavan.system.application.mbean;

import com.allavan.system.BaseOprStatus;
import com.allavan.ext.system.config.Module;

import java.util.Locale;

/**
 * 应用操作类.
 * 
 */
public interface ApplicationMBean {

    /**
     * Name of the application this MBean works on. The start, stop and reload methods without
     * arguments act on this application and return a plain BaseOprStatus. The overloads taking
     * appName act on the named application and return AppOprStatusModel, which can also carry
     * per-contribution statuses and deploy messages.
     */
    String getAppName();
    
    /**
     * Same name and signature as ApplicationDeployerMBean.isStarted. There, an application missing
     * from the runtime information counts as not started, so false does not tell whether the
     * application exists at all; getDeployStatus is the way to tell those cases apart.
     */
    boolean isStarted();
    
    /**
     * Same name and signature as ApplicationDeployerMBean.getDeployStatus, which documents the
     * ApplicationModel status constants and -100 for an application that was not found.
     * updateAppDeployStatus below takes an int status, so the values written there and the values
     * read here form one set; keep them consistent when adding a new status.
     */
    int getDeployStatus();
    /**
     * 启动应用
     */
    BaseOprStatus start();

    /**
     * 停止应用
     */
    BaseOprStatus stop();

    /**
     * 重新加载应用
     */
    BaseOprStatus reload();
    
    /**
     * 启动一个指定的应用
     * @param appName 要启动的应用的名称
     */
    AppOprStatusModel start(String appName);
    
    /**
     * 停止一个指定的应用
     * @param appName 要停止的应用的名称
     */
    AppOprStatusModel stop(String appName);
    
    /**
     * 重新加载一个指定的应用
     * @param appName 要reload的应用的名称
     */
    AppOprStatusModel reload(String appName);
    
    /**
     * 部署平台模块
     * 
     * @param moduleNames 模块名字列表
     */
    BaseOprStatus deployPlatformModules(String[] moduleNames);
    
    /**
     * 取消部署平台模块
     * 
     * @param moduleNames 模块名字列表
     */
    BaseOprStatus undeployPlatformModules(String[] moduleNames);
    
    /**
     * 部署/切换指定的contribution版本到当前应用中.
     * 
     * @param contributionZipFilePath 要部署的contribution压缩文件的绝对路径,
     *     它里面可以放同一个contribution的多个版本，将把这些版本都部署了，并且没别的不相干的contribution.
     * @param isSystem true for system contributions, false for user ones
     */
    BaseOprStatus deployContributions(
            String contributionZipFilePath, boolean isSystem, boolean overwriteConfig);
    
    /**
     * 部署Contribution中指定的文件至指定的版本号
     * @param contributionZipFilePath 要部署的contribution压缩文件的绝对路径,
     *     它里面可以放同一个contribution的多个版本，将把这些版本都部署了，并且没别的不相干的contribution.
     * @param isSystem true for system contributions, false for user ones
     * @param contributionNames the contributions of the package to deploy
     * @param overwriteConfigs for each of them, whether its configuration is overwritten
     */
    BaseOprStatus deployContributions(
    		String contributionZipFilePath, boolean isSystem, String[] contributionNames,boolean[] overwriteConfigs);
    
    /**
     * 部署/切换指定的contribution补丁到当前应用中.
     * 
     * 保证除版本号以外的其他所有信息都相同，不然不处理.
     * @param contributionZipFilePath 要部署的contribution补丁压缩文件的绝对路径,
     *     它里面可以放同一个contribution的多个版本，将把这些版本都部署了，并且没别的不相干的contribution.
     * @param isSystem true for system contributions, false for user ones
     */
    BaseOprStatus deployContributionPatches(
            String contributionZipFilePath, boolean isSystem, boolean overwriteConfig);
    
    /**
     * 部署Contribution补丁中指定的文件至指定的版本号
     * @param contributionZipFilePath 要部署的contribution压缩文件的绝对路径,
     *     它里面可以放同一个contribution的多个版本，将把这些版本都部署了，并且没别的不相干的contribution.
     * @param isSystem true for system contributions, false for user ones
     * @param contributionNames the contributions of the package to deploy
     * @param overwriteConfigs for each of them, whether its configuration is overwritten
     */
    BaseOprStatus deployContributionPatches(
    		String contributionZipFilePath, boolean isSystem, String[] contributionNames,boolean[] overwriteConfigs);
    
    /**
     * 卸载Contribution列表
     * @param contributionNames 要卸载的contribution列表
     * @param doDelete 如果true，则物理删除文件.否则，仅删掉工作目录中的文件.
     */
    BaseOprStatus undeployContributions(String[] contributionNames, boolean doDelete);
    
    /**
     * 卸载Contribution列表
     * @param contributionNames 要卸载的contribution列表
     * @param doDelete 如果true，则物理删除文件.否则，仅删掉工作目录中的文件.
     */
    BaseOprStatus undeployContributions(String[] contributionNames, boolean doDelete, boolean force);
    
    /**
     * 更新应用的部署状态
     * @param status 状态值.
     */
    void updateAppDeployStatus(int status);
    
    /**
     * 查找指定的contributionName的对象
     */
    ContributionModel findContribution(String contributionName);
    
    /**
     * 列出依赖了输入的contributionName的所有contribution，总是包含了输入的contributionName
     */
    ContributionModel[] listDependentContributions(String contributionName);
    
    /**
     * 列出被输入的contributionName依赖的所有contribution，总是包含了输入的contributionName.
     */
    ContributionModel[] listDependedContributions(String contributionName);
    
    /**
     * 列出系统配置的所有contribution
     */
    ContributionModel[] listSystemContributions();

    /**
     * 列出用户的所有contribution
     */
    ContributionModel[] listUserContributions();
    
    /**
     * 列出输入的压缩文件中的所有contribution
     */
    ContributionDeployModel[] listContributionsInFile(String contributionZipFilePath, boolean deployPolicy);
    
    /**
     * 列出输入的压缩文件中的合并后的所有contribution
     */
    ContributionModel[] listDeployedContributionsInFile(String contributionZipFilePath, boolean deployPolicy);
    
    /**
     * 列出当前应用中的所有contribution的版本号.
     * 返回的String对象的格式是：namespace/name/version
     */
    String [] listContributionVersions(String contributionName);
    
    /**
     * 罗列出已经部署的平台模块，只列出模块名称，不列出模块描述
     * 
     * @return 平台模块数组
     */
    Module[] listDeployedPlatformModules();
    
    /**
     * 罗列出可用的平台模块，只列出模块名称，不列出模块描述
     * 
     * @return 平台模块数组
     */
    Module[] listAvailablePlatformModules();
    
    /**
     * 罗列出已经部署的平台模块，列出模块描述
     * 
     * @param locale 语言选择
     * @return 平台模块数组
     */
    Module[] listDeployedPlatformModules(Locale locale);
    
    /**
     * 罗列出可用的平台模块，列出模块描述
     * 
     * @param locale 语言选择
     * @return 平台模块数组
     */
    Module[] listAvailablePlatformModules(Locale locale);
    
    /**
     * 将contribution从当前start切换到指定的版本.
     * @param version 版本号
     */
    BaseOprStatus switchToVersion(String contributionName, String version);
    
    /**
     * 将contribution从当前start切换到指定的版本.
     * @param version 版本号
     * @param keepCurrentConfig true to keep the configuration in use
     */
    BaseOprStatus switchToVersion(String contributionName, String version, boolean keepCurrentConfig);

}
