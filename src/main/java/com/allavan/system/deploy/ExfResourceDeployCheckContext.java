/*
 * Holds the inputs a deploy checker receives: the application model, the resource directory and
 * the locale. All three are set once by the constructor and only read afterwards.
 */
package com.allavan.system.deploy;

import com.allavan.system.application.mbean.ApplicationModel;

import java.io.File;
import java.util.Locale;

/**
 * 部署环境检查器执行上下文
 */
public final class ExfResourceDeployCheckContext {
    private ApplicationModel appModel;
    private File resourceDir;
    private Locale locale;

    public ExfResourceDeployCheckContext(ApplicationModel appModel, File ecdDir, Locale locale) {
        super();
        this.appModel = appModel;
        // The ecdDir argument is what getResourceDir returns.
        this.resourceDir = ecdDir;
        this.locale = locale;
    }

    /**
     * 当前部署的app对应的appModel
     * 
     * @return ApplicationModel
     */
    public ApplicationModel getAppModel() {
        return this.appModel;
    }


    /**
     * 部署去中的文件抽样展ecd开后的跟目录
     */
    public File getResourceDir(){
    	return this.resourceDir;
    }

    public Locale getLocale() {
        return locale;
    }

}
