/*
 * Carries the data passed to runtime listeners: the application context plus the system, user and
 * user-local configurations. All four start as null and each has its own setter. A receiver sees
 * null for any part not set before the event was handed over.
 */
package com.allavan.runtime.core;

import com.allavan.infra.config.Configuration;

public class RuntimeEvent {
    private ApplicationContext applicationContext = null;
    private Configuration systemConfiguration = null;
    private Configuration userConfiguration = null;
    private Configuration userLocalConfiguration = null;
   
    /**
     * Leaves every field null; the setters must fill in whatever the listeners will read.
     */
    public RuntimeEvent() {
    }
    
    public ApplicationContext getApplicationContext() {
        return this.applicationContext;
    }
    
    public Configuration getSystemConfiguration() {
        return this.systemConfiguration;
    }
    
    public Configuration getUserConfiguration() {
        return this.userConfiguration;
    }
    
    public Configuration getUserLocalConfiguration() {
        return this.userLocalConfiguration;
    }
    /**
     * @param applicationContext The applicationContext to set.
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
    /**
     * @param userConfiguration The userConfiguration to set.
     */
    public void setUserConfiguration(Configuration userConfiguration) {
        this.userConfiguration = userConfiguration;
    }
    
    /**
     * @param systemConfiguration The systemConfiguration to set.
     */
    public void setSystemConfiguration(Configuration systemConfiguration) {
        this.systemConfiguration = systemConfiguration;
    }
    
    
    /**
     * @param userLocalConfiguration The userLocalConfiguration to set.
     */
    public void setUserLocalConfiguration(Configuration userLocalConfiguration) {
        this.userLocalConfiguration = userLocalConfiguration;
    }
}
