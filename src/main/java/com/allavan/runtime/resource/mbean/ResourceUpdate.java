/*
 * Management operations that delegate application and contribution refreshes to
 * ResourceUpdateManager.
 */
package com.allavan.runtime.resource.mbean;

import com.allavan.runtime.resource.impl.ResourceUpdateManager;

/**
 * 
 * 提供更新应用或者模块相关的管理接口。
 * 
 */
public class ResourceUpdate implements ResourceUpdateMBean {

    /**
     * 更新应用。
     */
    public void refreshApplication() {
        ResourceUpdateManager.refreshApplication();
    }

    /**
     * 更新指定契约。
     * @param contrName 契约名。
     */
    @Override
    public void refreshContribution(String[] contrName) {
        // Passes the manager a copy, so later changes to the caller's array don't reach it; a null
        // argument throws NullPointerException here.
        String[] names = new String[contrName.length];
        System.arraycopy(contrName, 0, names, 0, contrName.length);
        ResourceUpdateManager.refreshContribution(names);
    }
}
