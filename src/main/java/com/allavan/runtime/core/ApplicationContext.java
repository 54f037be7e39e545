/*
 * Holds the running application's settings in one shared instance: callers set the name and the
 * EAR, WAR and web context paths, and the other paths are worked out from them on each call. The
 * working and config directories come from SystemHelper, keyed by the app name, or by the literal
 * "default" when ServerContext reports an embedded server. Config file paths are built on the
 * config directory, and the work/system and work/user paths on the working directory. None of the
 * fields are guarded, so setters and getters called from different threads see no ordering between
 * them.
 */
package com.allavan.runtime.core;

import com.allavan.system.ServerContext;
import com.allavan.ext.system.helper.SystemHelper;

import java.io.File;

public class ApplicationContext
{
    private String appName = null;

    private String earRealPath = null;

    private String warRealPath = null;

    private String webContextPath = null;
    private int webPort;

    /**
     * Created eagerly when the class loads; because the constructor is private, this is the only
     * instance and getInstance always returns it.
     */
    private static ApplicationContext applicationContext = new ApplicationContext();

    /**
     * ApplicationContext 构造函数
     */
    private ApplicationContext()
    {
    }

    public static ApplicationContext getInstance()
    {
        return applicationContext;
    }

    /**
     * 获取EOS主目录
     * 
     * @return String
     */
    public String getEOS_HOME()
    {
        return ServerContext.getInstance().getEosHome();
    }

    /**
     * 获取应用名称
     * 
     * 
     * @return String 获得应用名称
     */
    public String getAppName()
    {
        return this.appName;
    }

    /**
     * 设置应用名称
     * 
     * @param appName
     *            设置当前的应用名称
     */
    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    /**
     * 获得应用工作空间路径
     * 
     * 
     * @return String
     */
    public String getApplicationWorkPath()
    {
        // In embedded mode the key is "default" whatever appName holds; otherwise it is appName,
        // which stays null until setAppName is called.
        return SystemHelper.getInstance().getAppWorkingDir(ServerContext.getInstance().isEmbedded() ? "default" : appName);
    }

    /**
     * 获得应用的配置路径
     * 
     * 
     * @return String
     */
    public String getApplicationConfigPath()
    {
        return SystemHelper.getInstance().getAppConfigWorkingDir(ServerContext.getInstance().isEmbedded() ? "default" : appName);
    }

    /**
     * 获得应用sys-config.xml的路径,位于应用的配置路径下
     * 
     * @return String
     */
    public String getApplicationSysConfigurationFile()
    {
        String workingConfigDir = getApplicationConfigPath();
        // A separator is always inserted, so a config directory of /app/cfg on Unix gives
        // /app/cfg/sys-config.xml.
        return workingConfigDir + File.separator + "sys-config.xml";
    }

    /**
     * 获得应用user-config.xml的路径,位于应用的配置路径下
     * 
     * @return String
     */
    public String getApplicationUserConfigurationFile()
    {
        String workingConfigDir = getApplicationConfigPath();
        return workingConfigDir + File.separator + "user-config.xml";
    }

    /**
     * 获得应用user-local-config.xml的路径,位于应用的配置路径下
     * 
     * @return String
     */
    public String getApplicationUserLocalConfigurationFile()
    {
        String workingConfigDir = getApplicationConfigPath();
        return workingConfigDir + File.separator + "user-local-config.xml";
    }

    /**
     * 获得系统的工作路径
     */
    public String getApplicationSystemWorkingPath()
    {
        String workPath = getApplicationWorkPath();
        // For a working directory W on Unix this gives W/work/system; the user path below differs
        // only in the last segment.
        return workPath + File.separator + "work" + File.separator + "system";
    }

    /**
     * 获得用户Working路径
     * 
     * @return String
     */
    public String getApplicationUserWorkingPath()
    {
        String workPath = getApplicationWorkPath();
        return workPath + File.separator + "work" + File.separator + "user";
    }

    /**
     * 获得EAR包的位置
     * 
     * 
     * @return String
     */
    public String getEarRealPath()
    {
        return this.earRealPath;
    }

    /**
     * 获得WAR包的位置
     * 
     * 
     * @return String
     */
    public String getWarRealPath()
    {
        return this.warRealPath;
    }

    /**
     * 获得Web上下文路径
     * 
     * 
     * @return String
     */
    public String getWebContextPath()
    {
        return this.webContextPath;
    }

    /**
     * 获取WAR的类路径，当前总是返回null
     * 
     * @return String[]
     */
    public String[] getWarClassPath()
    {
        // Always null, so any caller must handle a missing class path itself.
        return null;
    }

    /**
     * 设置WAR包的位置，末尾补上路径分隔符
     * 
     * @param warRealPath
     *            String WAR包的位置
     */
    public void setWarRealPath(String warRealPath)
    {
        // Makes the stored path end with the platform separator, so "/srv/web" becomes "/srv/web/"
        // on Unix, a path already ending in one is kept as is, and null is stored as null.
        if (warRealPath != null && !warRealPath.endsWith(File.separator))
            warRealPath = warRealPath + File.separator;
        this.warRealPath = warRealPath;
    }

    /**
     * @param webContextPath
     *            The webContextPath to set.
     */
    public void setWebContextPath(String webContextPath)
    {
        this.webContextPath = webContextPath;
    }

    /**
     * @param earRealPath
     *            The earRealPath to set.
     */
    public void setEarRealPath(String earRealPath)
    {
        this.earRealPath = earRealPath;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // The path parts call the derived getters, so each toString goes through ServerContext and
        // SystemHelper again instead of reading stored fields.
        StringBuffer sb = new StringBuffer();
        sb.append("App name:" + this.getAppName()).append(";");
        sb.append("App work path:" + this.getApplicationWorkPath()).append(";");
        sb.append("App user working path:" + this.getApplicationUserWorkingPath()).append(";");
        sb.append("App sys working path:" + this.getApplicationSystemWorkingPath()).append(";");
        return sb.toString();

    }
}
