/*
 * Converts between configuration modules and an EngineConfigModel, and turns a loaded model into
 * the source, output and library paths held by the shared ConfigurationBean. toModel reads values
 * from up to three modules, each recognised by a marker group it contains, and toModule writes the
 * same values back. toLoad either rebuilds the library list from the user class path and the
 * directory trees under EOS_HOME and WEB-INF, or, when the unit-test system property is "true",
 * swaps only the user entries into the existing list. toLoad and toModel both replace the static
 * model returned by getEngineConfigModel, so the most recent of those two calls wins across all
 * instances.
 */
package com.allavan.engine.core.mbean;

import com.allavan.common.config.mbean.AbstractConfigurationHandler;
import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.engine.core.impl.helper.ClassHelper;
import com.allavan.engine.core.impl.load.ConfigurationBean;
import com.allavan.engine.core.impl.load.ConfigurationBeanFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 配置文件处理器
 */
public class EngineConfigHandler extends AbstractConfigurationHandler<EngineConfigModel> {
    private static final Logger logger = TraceLoggerFactory.getLogger(EngineConfigHandler.class);
    /**
     * 当前引擎设置
     */
    private static EngineConfigModel engineConfigModel = new EngineConfigModel();

    /**
     * 构造实例，并读取注册的配置文件信息
     */
    public EngineConfigHandler(Configuration[] configs) {
        super(configs, EngineConfigHandler.class);
    }

    public EngineConfigHandler(String[] fileLocations) {
        super(fileLocations, EngineConfigHandler.class);
    }

    /**
     * 通知引擎配置模块配置信息发生变化
     */
    @SuppressWarnings("unchecked")
    public void toLoad(EngineConfigModel model) {

        logger.debug(EngineConfigHandler.class.getName() + " toLoad is starting.");
        // A null model returns before anything is touched, so the bean and the static model keep
        // their previous state.
        if (model == null) {
            logger.debug(EngineConfigHandler.class.getName() + " toLoad is end [para model is null].");
            return;
        }
        // 获取引擎配置类
        ConfigurationBean bean = ConfigurationBeanFactory.getInstance().getBean();
        ApplicationContext app = ApplicationContext.getInstance();
        String userSourcePath = model.getSourcepath();
        // A null or empty source path falls back to the relative name "pageflow_src".
        if (userSourcePath == null || userSourcePath.equals("")) {
            userSourcePath = "pageflow_src";
        }
        String applicationPath = app.getApplicationWorkPath();
        // Relative names resolve under the application work path, e.g. work path "/app/work" with
        // "src" gives "/app/work/src" on a '/' platform.
        String sourcePath = applicationPath + File.separator + userSourcePath;
        // 支持原有的绝对路径
        if (new File(userSourcePath).isAbsolute()) {
            sourcePath = userSourcePath;
        }
        // 单元测试时，增量改变路径
        if(("true").equals(System.getProperty("com.primeton.inner.flag.uinttest"))){
        	List<String> userLibs = new ArrayList<String>();
        	//获取本次用户设置的路径
        	getUserLibsFromConfigrationBean(model,userLibs);
        	// 合并新的路径
        	List<String> libPaths = processClassPath(bean, userLibs);
        	// 放入引擎配置类中
        	bean.clear();
        	// Source and output share one directory, and clear runs first so paths from the
        	// previous load do not accumulate.
        	bean.addSrcPath(sourcePath);
        	bean.addOutPath(sourcePath);
        	// libPaths holds the old system entries first, then the new user entries, so this
        	// swaps the user part without rescanning any directories.
        	bean.addLibPath(libPaths);
        	//保存用户自定义类路径，以便再次更新用户的路径地址
        	bean.setUserLibPaths(userLibs);
        }else{
	        // Declared final because the anonymous filter below captures it and appends to it.
	        final List<String> libs = new ArrayList<String>();
	        
	        // The filter is used for its side effect: each accepted jar or zip name is added to
	        // libs as an absolute path, and the array that list returns is discarded.
	        FilenameFilter jarAndZipFilter = new FilenameFilter() {
	            public boolean accept(File dir, String name) {
	                if (name.endsWith(".jar") || name.endsWith(".zip")) {
	                    libs.add(new File(dir, name).getAbsolutePath());
	                    return true;
	                } else {
	                    return false;
	                }
	            }
	        };
	        
	        String userClassPathStr = model.getClasspath();
	        if (userClassPathStr != null && !userClassPathStr.equals("")) {
	            // E.g. "/a/dir;/b/x.jar" yields two entries; an empty segment becomes a File that
	            // is neither a directory nor a file, so it is skipped.
	            String[] userClassPathes = userClassPathStr.split(";");
	            int length = userClassPathes.length;
	            for (int i = 0; i < length; i++) {
	                File userClass = new File(userClassPathes[i]);
	                // A directory contributes itself plus only the jar and zip files directly
	                // inside it; unlike addDirLibs, subdirectories are not searched.
	                if (userClass.isDirectory()) {
	                    libs.add(userClass.getAbsolutePath());
	                    userClass.list(jarAndZipFilter);
	                } else {
	                    if (userClass.isFile() && (userClass.getName().endsWith(".jar") || userClass.getName().endsWith(".zip"))) {
	                        // Single archives are added as written, not converted to absolute
	                        // paths, and anything that is not a .jar or .zip file is ignored.
	                        libs.add(userClassPathes[i]);
	                    }
	                }
	            }
	        }
	        // At this call libs holds only entries from the user class path; the EOS_HOME and
	        // WEB-INF entries are appended to the same list afterwards.
	        bean.setUserLibPaths(libs);
	        // The four trees under EOS_HOME/base/lib are scanned recursively in the order j2ee,
	        // eos, 3rd, ext, which fixes their order in the final list.
	        String j2eeLibPath = app.getEOS_HOME() + File.separator + "base" + File.separator + "lib" + File.separator + "j2ee";
	        addDirLibs(new File(j2eeLibPath), jarAndZipFilter);
	
	        String eosLibPath = app.getEOS_HOME() + File.separator + "base" + File.separator + "lib" + File.separator + "eos";
	        addDirLibs(new File(eosLibPath), jarAndZipFilter);
	
	        String thirdLibPath = app.getEOS_HOME() + File.separator + "base" + File.separator + "lib" + File.separator + "3rd";
	        addDirLibs(new File(thirdLibPath), jarAndZipFilter);
	
	        String extLibPath = app.getEOS_HOME() + File.separator + "base" + File.separator + "lib" + File.separator + "ext";
	        addDirLibs(new File(extLibPath), jarAndZipFilter);
	
	        // The WEB-INF path is joined without a separator, e.g. "/srv/app/" gives
	        // "/srv/app/WEB-INF/", so the real path needs its trailing separator.
	        if (app.getWarRealPath() != null) {
	            // WEB-INF在war包部署情况下
	        	String webInfPath = app.getWarRealPath() + "WEB-INF" + File.separator;
	            // WEB-INF下的lib和class
	            addDirLibs(new File(webInfPath + "lib"), jarAndZipFilter);
	            // The classes directory is added as one path entry and is not scanned for
	            // archives.
	            libs.add(webInfPath + "classes");
	        }
	
	        ClassHelper.addAppServerLib(libs);
	
	        // 放入引擎配置对象中
	        bean.clear();
	        // The library list is copied into an array in its collected order: user entries,
	        // EOS_HOME trees, WEB-INF, then whatever ClassHelper appended.
	        bean.addLibPath(libs.toArray(new String[libs.size()]));
	        bean.addSrcPath(sourcePath);
	        bean.addOutPath(sourcePath);
        }
        // The bean is stored back, and only after that does the loaded model become the current
        // one.
        ConfigurationBeanFactory.getInstance().setBean(bean);
        engineConfigModel = model;
        logger.debug(EngineConfigHandler.class.getName() + " toLoad is end.");
    }

    /**
     * Walks a directory tree: at each directory, list with the filter records the jar and zip
     * files directly inside it, then every child is visited. Files and missing paths fail
     * isDirectory and add nothing, so each archive is recorded once, by its parent directory.
     */
    private static void addDirLibs(File file, FilenameFilter filter) {
        if (file.isDirectory()) {
            file.list(filter);
            File[] files = file.listFiles();
            for (File childFile : files) {
                addDirLibs(childFile, filter);
            }
        }
    }

    /**
     * 将配置模块中的内容转化为模型
     */
    public EngineConfigModel toModel(Configuration.Module[] modules) {
        if (logger.isDebugEnabled()) {
            logger.debug(EngineConfigHandler.class.getName() + " toModel is starting.");
        }
        EngineConfigModel model = new EngineConfigModel();
        Configuration.Module userConfigModule = null;
        Configuration.Module userLocalConfigModule = null;
        Configuration.Module sysConfigModule = null;
        // 按包含的配置组区分各模块
        for (int i = 0; i < modules.length; i++) {
            // The checks run in this order, so a module containing Runtime-Java-Build counts as
            // the local module even if it also has the other groups; if several modules match one
            // kind, the last one wins.
            if (modules[i].getGroup("Runtime-Java-Build") != null) {
                userLocalConfigModule = modules[i];
            } else if (modules[i].getGroup("Pageflow-InstanceTimeout") != null) {
                userConfigModule = modules[i];
            } else if (modules[i].getGroup("Monitor") != null) {
                sysConfigModule = modules[i];
            }
        }
        // Both the Monitor module and the Pageflow-InstanceTimeout module are dereferenced without
        // a null check, so the array must contain both; only the Runtime-Java-Build module is
        // optional.
        String logPojoWhenTimeout = sysConfigModule.getConfigValue("Monitor", "LogPojoWhenTimeout");
        if (logPojoWhenTimeout != null) {
            // A missing value leaves the model default; a non-numeric value makes Long.valueOf
            // throw NumberFormatException.
            model.setLogPojoWhenTimeout(Long.valueOf(logPojoWhenTimeout));
        }
        model.setErrorPage(userConfigModule.getConfigValue("Pageflow-ErrorPage", "Page"));
        model.setValidateErrorPage(userConfigModule.getConfigValue("Pageflow-ErrorPage", "ValidateErrorPage"));
        model.setEndPage(userConfigModule.getConfigValue("Pageflow-End", "DefaultPage"));
        // Unlike LogPojoWhenTimeout, Timeout has no null guard, and Integer.parseInt throws
        // NumberFormatException on a missing or non-numeric value.
        model.setTimeout(Integer.parseInt(userConfigModule.getConfigValue("Pageflow-InstanceTimeout", "Timeout")));
        model.setAysnAutoChange(userConfigModule.getConfigValue("Asynchronous-Invoke", "AutoChange"));
        if (userLocalConfigModule != null) {
            model.setClasspath(userLocalConfigModule.getConfigValue("Runtime-Java-Build", "Class-Path"));
            model.setSourcepath(userLocalConfigModule.getConfigValue("Runtime-Java-Build", "Source-Path"));
        }
        // load Pageflow Instance listeners list
        Configuration.Group listenerGroup = userConfigModule.getGroup("Pageflow-InstanceListeners");
        // Each listener key is copied with the value from getConfigValue, so the model's listener
        // map gets one entry per key in the group.
        if (listenerGroup != null && listenerGroup.getValues() != null) {
            Iterator<String> it = listenerGroup.getValues().keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = listenerGroup.getConfigValue(key);
                model.getInstanceListeners().put(key, value);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(EngineConfigHandler.class.getName() + " toModel is end.");
        }
        // Parsing also makes this model the current one returned by getEngineConfigModel.
        engineConfigModel = model;
        return model;
    }

    /**
     * model 模型中的内容转化到 configModel中，并调用module的setValue方法
     */
    public void toModule(EngineConfigModel model, Configuration.Module[] modules) {
        logger.debug(EngineConfigHandler.class.getName() + " toModule is starting.");
        if (model == null) {
            logger.debug(EngineConfigHandler.class.getName() + " toModule is end [param model is null].");
            return;
        }
        if (modules == null) {
            logger.debug(EngineConfigHandler.class.getName() + " toModule is end [param modules is null].");
            return;
        }
        Configuration.Module userConfigModule = null;
        Configuration.Module userLocalConfigModule = null;
        Configuration.Module sysConfigModule = null;
        // Uses the same marker-group classification as toModel, so both methods read and write the
        // same three modules.
        for (int i = 0; i < modules.length; i++) {
            if (modules[i].getGroup("Runtime-Java-Build") != null) {
                userLocalConfigModule = modules[i];
            } else if (modules[i].getGroup("Pageflow-InstanceTimeout") != null) {
                userConfigModule = modules[i];
            } else if (modules[i].getGroup("Monitor") != null) {
                sysConfigModule = modules[i];
            }
        }
        if (userLocalConfigModule != null) {
            userLocalConfigModule.setValue("Runtime-Java-Build", "Class-Path", model.getClasspath());
            userLocalConfigModule.setValue("Runtime-Java-Build", "Source-Path", model.getSourcepath());
        }
        userConfigModule.setValue("Pageflow-ErrorPage", "Page", model.getErrorPage());
        userConfigModule.setValue("Pageflow-ErrorPage", "ValidateErrorPage", model.getValidateErrorPage());
        // The int timeout is written back as its decimal text, e.g. 30 becomes "30", which toModel
        // parses again.
        userConfigModule.setValue("Pageflow-InstanceTimeout", "Timeout", String.valueOf(model.getTimeout()));
        userConfigModule.setValue("Pageflow-End", "DefaultPage", model.getEndPage());
        userConfigModule.setValue("Asynchronous-Invoke", "AutoChange", model.getAysnAutoChange());
        sysConfigModule.setValue("Monitor", "LogPojoWhenTimeout", String.valueOf(model.getLogPojoWhenTimeout()));
        logger.debug(EngineConfigHandler.class.getName() + " toModule is end.");
    }

    /**
     * 通知引擎配置模块配置已被卸载
     */
    public void toUnload() {
    }

    /**
     * 得到model中设置的user的lib集合
     * 
     * @param model
     */
    protected void getUserLibsFromConfigrationBean(EngineConfigModel model, final List<String> userLibs) {
    	
        // Same filter as in toLoad, but each accepted archive goes into the caller's list.
        FilenameFilter jarAndZipFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.endsWith(".jar") || name.endsWith(".zip")) {
                    userLibs.add(new File(dir, name).getAbsolutePath());
                    return true;
                } else {
                    return false;
                }
            }
        };

        String userClassPathStr = model.getClasspath();
        // Applies the same class path rules as toLoad: directories plus their direct jar and zip
        // children, or single archives as written.
        if (userClassPathStr != null && !userClassPathStr.equals("")) {
            String[] userClassPathes = userClassPathStr.split(";");
            int length = userClassPathes.length;
            for (int i = 0; i < length; i++) {
                File userClass = new File(userClassPathes[i]);
                if (userClass.isDirectory()) {
                    userLibs.add(userClass.getAbsolutePath());
                    userClass.list(jarAndZipFilter);
                } else {
                    if (userClass.isFile() && (userClass.getName().endsWith(".jar") || userClass.getName().endsWith(".zip"))) {
                        userLibs.add(userClassPathes[i]);
                    }
                }
            }
        }
    }

    /**
     * 用户缓存的classPath合并
     * 
     * @param userLibs
     *            用户新设置的
     * @param bean
     *            删除用户老的，合并用户新的
     * @return list
     */
    protected List<String> processClassPath(ConfigurationBean bean, List<String> userLibs) {
        // Subtracts the previously recorded user libs from the bean's full list and appends the
        // new user libs, e.g. libs [a, b, u1], old user [u1], new [u2] gives [a, b, u2].
        List<String> result = new ArrayList<String>();
        List<String> systemLibs = new ArrayList<String>();
        List<String> userOldLibs = new ArrayList<String>();
        List<String> alllibs = new ArrayList<String>();

        userOldLibs = bean.getUserLibPaths();
        alllibs = bean.getLibPaths();
        
        systemLibs = disList(alllibs, userOldLibs);
        result.addAll(systemLibs);
        result.addAll(userLibs);
        return result;
    }

    /**
     * Returns the elements of total that are not in sub, keeping order and duplicates, compared
     * with equals. If either list is null, the result is empty; in processClassPath that would
     * drop every system entry and leave only the new user libs.
     */
    protected List<String> disList(List<String> total, List<String> sub) {
        List<String> result = new ArrayList<String>();
        if (null == total || null == sub) {
            return result;
        }
        
        for (int i = 0; i < total.size(); i++) {
            if (!sub.contains(total.get(i))) {
                result.add(total.get(i));
            }
        }
        return result;
    }

    /**
     * get Engine Config Model
     * 
     * @return engineConfig
     */
    public static EngineConfigModel getEngineConfigModel() {
        // Returns the model set by the most recent toLoad or toModel call on any instance, or a
        // default-constructed model if neither has run.
        return engineConfigModel;
    }
}
