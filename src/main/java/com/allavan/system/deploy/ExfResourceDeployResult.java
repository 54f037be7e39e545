/*
 * Result of one deployer run: a success flag that starts as true, plus throwables collected on
 * demand.
 */
package com.allavan.system.deploy;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源部署器的执行结果
 */
public final class ExfResourceDeployResult {
    private boolean success = true;

    /**
     * Null until the first addException, so getExceptions returns null when nothing failed.
     */
    private List<Throwable> exceptions; 
    
    
    /**
     * @return the success
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * @param success
     *            the success to set
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }



    public List<Throwable> getExceptions() {
        return exceptions;
    }

    /**
     * Recording an exception leaves success unchanged; callers must set it false themselves.
     */
    public void addException(Throwable t) {
        if (this.exceptions == null) {
            this.exceptions = new ArrayList<Throwable>(3);
        }
        this.exceptions.add(t);
    }
}
