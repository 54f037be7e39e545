package com.allavan.system.application.mbean;

import java.util.Date;
import java.util.List;

/**
 * 应用部署器，用于启动/重启/停止/重新加载应用，或部署/切换/删除指定contribution
 * 
 */
public interface ApplicationDeployerMBean {

    /**
     * 返回应用的名称
     */
    String getAppName();
    
    /**
     * 返回一个应用是否被启动了
     * @return true表示被启动了，false表示被停掉了
     */
    boolean isStarted();
    
    /**
     * 返回一个应用的部署状态
     * @return ApplicationModel.DEPLOY_FAILED ： 部署失败
     * ApplicationModel.DEPLOYING ：正在部署
     * ApplicationModel.DEPLOYED ： 部署完成
     * -100 ： 没有找到该应用
     */
    int getDeployStatus();

    /**
     * 启动应用
     */
    AppOprStatusModel start();

    /**
     * 停止应用
     */
    AppOprStatusModel stop();

    /**
     * 重新加载应用
     */
    AppOprStatusModel reload();

    /**
     * 部署/添加/更新指定了的contribution到当前start的步骤
     * @param contributionsZipFilePath 压缩包文件的绝对路径
     * @param contributions 想要部署的contribution列表. 如果该list为null,则缺省的是部署zip包内的所有
     * contribution. 否则只部署list了的contribution
     */
    AppOprStatusModel deployContributions(String contributionsZipFilePath,
            List<ContributionDeployModel> contributions);

    /**
     * 部署/添加/更新指定了的contribution到当前start的步骤
     * @param contributionsBtyes 压缩包文件的字节内容数组
     * @param contributions 想要部署的contribution列表. 如果该list为null,则缺省的是部署zip包内的所有
     * contribution. 否则只部署list了的contribution
     */
    AppOprStatusModel deployContributions(byte[] contributionsBtyes,
            List<ContributionDeployModel> contributions);
    
    
    
    /**
     * 部署/添加/更新指定了的contribution补丁到当前start的步骤
     * @param contributionsZipFilePath 压缩包文件的绝对路径
     * @param contributions 想要部署的contribution列表. 如果该list为null,则缺省的是部署zip包内的所有
     * contribution. 否则只部署list了的contribution
     */
    AppOprStatusModel deployContributionPatches(String contributionsZipFilePath,
            List<ContributionDeployModel> contributions);

    /**
     * 部署/添加/更新指定了的contribution补丁到当前start的步骤
     * @param contributionsBtyes 压缩包文件的字节内容数组
     * @param contributions 想要部署的contribution列表. 如果该list为null,则缺省的是部署zip包内的所有
     * contribution. 否则只部署list了的contribution
     */
    AppOprStatusModel deployContributionPatches(byte[] contributionsBtyes,
            List<ContributionDeployModel> contributions);
    
    /**
     * 将contributionNames指定了的所有contribution从当前应用和步骤删除.
     */
    AppOprStatusModel undeployContributions(String[] contributionNames, boolean deleteWebFiles);

    /**
     * 将contribution从当前start切换到指定的版本.
     * @param contributionZip 指定版本的contribution压缩文件
     */
    ContributionOprStatusModel switchContributionVersion(ContributionDeployModel contribution,
                                      String contributionZip);
    
    /**
     * 将contribution从当前start切换到指定的版本.
     * @param contributionZip 指定版本的contribution压缩文件的内容
     */
    ContributionOprStatusModel switchContributionVersion(ContributionDeployModel contribution,
                                      byte[] contributionZip);
    

    /**
     * Stores the date's millisecond value as the application's configuration time and writes it to
     * the runtime deployment information. In ApplicationDeployer an unknown application is ignored
     * without any error, and a null date fails with NullPointerException.
     */
    void updateApplicationConfigTime(Date date);
    /**
     * Same as above for one contribution of the application. In ApplicationDeployer an unknown
     * application is still ignored, but an unknown contribution name throws
     * ResourceNotFoundException instead of being skipped.
     */
    void updateContributionConfigTime(String contributionName, Date date);
}
