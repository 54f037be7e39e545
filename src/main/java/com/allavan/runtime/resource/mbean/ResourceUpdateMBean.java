package com.allavan.runtime.resource.mbean;

/**
 * 更新应用或者模块相关的管理接口。
 * 
 */
public interface ResourceUpdateMBean {

    /**
     * 更新应用。
     */
    public void refreshApplication();

    /**
     * 更新指定契约。
     * @param contrName 契约名。
     */
    public void refreshContribution(String[] contrName);
}
