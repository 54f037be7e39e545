package com.allavan.engine.core.mbean;

import com.allavan.common.config.mbean.IConfigModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 流程引擎配置模型类
 */
public class EngineConfigModel implements IConfigModel {

    /**
     * 序列化属性
     */
    private static final long serialVersionUID = 0L;

    /**
     * 页面跳转中的错误页面
     */
    private String errorPage;
    /**
     * 流程参数验证失败后跳转到的页面
     */
    private String validateErrorPage;
    /**
     * 流程结束默认跳转的页面
     */
    private String endPage;
    /**
     * 流程实例有效期
     */
    private int timeout;

    /**
     *事件处理器 
     */
    private Map<String,String> instanceListeners = new LinkedHashMap<String,String>();
    /**
     * 用户class路径
     */
    private String classpath;
    /**
     * 用户源文件路径
     */
    private String sourcepath;

    /**
     * Stays 0 unless the Monitor LogPojoWhenTimeout value is configured.
     */
    private long logPojoWhenTimeout;

	/**
     * 默认构造函数
     */
    public EngineConfigModel() {
    }

    /**
     * 得到pageflow异常时转向的页面
     * 
     * @return the errorPage
     */
    public String getErrorPage() {
        return errorPage;
    }

    /**
     * 设置pageflow异常时转向的页面
     * 
     * @param errorPage
     *            the errorPage to set
     */
    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

    /**
     * 得到实例过期时间 单位分钟
     * 
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 设置实例过期时间 单位分钟
     * 
     * @param timeout
     *            the timeout to set
     */
    public void setTimeout(int timeout) {
        // Accepted without range checks; toModel passes whatever int the configuration holds.
        this.timeout = timeout;
    }

    /**
     * 获得编译流程的编译路径(lib)
     * 
     * @return the classpath
     */
    public String getClasspath() {
        return classpath;
    }

    /**
     * 用户设置流程编译时的lib路径
     * 
     * @param classpath
     *            the classpath to set
     */
    public void setClasspath(String classpath) {
        this.classpath = classpath;
    }

    /**
     * 获得流程源代码路径
     * 
     * @return the sourcepath
     */
    public String getSourcepath() {
        return sourcepath;
    }

    /**
     * 用户设置流程源代码路径
     * 
     * @param sourcepath
     *            the sourcepath to set
     */
    public void setSourcepath(String sourcepath) {
        this.sourcepath = sourcepath;
    }

    /**
     * @return the instanceListeners
     */
    public Map<String,String> getInstanceListeners() {
        // Returns the live map, which toModel fills directly. Insertion order is kept, and changes
        // through this reference alter the model.
        return instanceListeners;
    }

    /**
     * 获得阈值
     * @return the logPojoWhenTimeout
     */
    public long getLogPojoWhenTimeout() {
        return logPojoWhenTimeout;
    }
    /**
     * 设置阈值
     * @param logPojoWhenTimeout
     */
    public void setLogPojoWhenTimeout(long logPojoWhenTimeout) {
        this.logPojoWhenTimeout = logPojoWhenTimeout;
    }
    
    /**
     * @return the validateErrorPage
     */
    public String getValidateErrorPage() {
        return validateErrorPage;
    }

    /**
     * @param validateErrorPage the validateErrorPage to set
     */
    public void setValidateErrorPage(String validateErrorPage) {
        this.validateErrorPage = validateErrorPage;
    }

    /**
     * @return the endPage
     */
    public String getEndPage() {
        return endPage;
    }

    /**
     * @param endPage the endPage to set
     */
    public void setEndPage(String endPage) {
        this.endPage = endPage;
    }

	/**
	 * Kept as raw text; only aysnAutoChangeFlag interprets it.
	 */
	private String aysnAutoChange;

	/**
	 * get aysnAutoChange
	 * @return string
	 */
	public String getAysnAutoChange() {
		return aysnAutoChange;
	}
	
	/**
	 * get aysnAutoChange stauts
	 * @return
	 */
	public boolean aysnAutoChangeFlag(){
		// Only the exact lowercase string true turns the flag on; null, TRUE or padded values give
		// false.
		if (aysnAutoChange!=null && ("true").equals(aysnAutoChange)) {
			return true;
		}
		return false;
	}
	
	/**
	 * set aysnAutoChange stauts
	 * @param aysnAutoChange
	 */
	public void setAysnAutoChange(String aysnAutoChange) {
		this.aysnAutoChange = aysnAutoChange;
	}
}
