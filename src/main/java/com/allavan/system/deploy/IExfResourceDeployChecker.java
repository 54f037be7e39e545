/*
 * Contract for a pre-deploy check: it inspects a check context, returns a result, and is named by
 * an option name.
 */
package com.allavan.system.deploy;

/**
 * 部署环境检查器
 */
public interface IExfResourceDeployChecker {
    public ExfResourceDeployCheckResult checkDeployable(ExfResourceDeployCheckContext context); 
    public String   getOptionName();
}
