/*
 * Contract for a resource deployer named by an option name. It deploys from a context, returns a
 * result, and can roll back using the same context.
 */
package com.allavan.system.deploy;

/**
 * 资源部署器
 */
public interface IExfResourceDeployer {
    public String   getOptionName(); 
    
    public ExfResourceDeployResult deploy(ExfResourceDeployContext context);
    
    //rollback发生异常时应该在方法内部进行处理
    public void rollback(ExfResourceDeployContext context);
}
