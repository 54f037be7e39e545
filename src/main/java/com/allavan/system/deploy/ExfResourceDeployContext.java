/*
 * Holds the inputs a resource deployer receives: the resource directory, the war directory and the
 * contribution directories, all set once by the constructor.
 */
package com.allavan.system.deploy;

import java.io.File;

/**
 * 资源部署器执行上下文对象
 */
public final class ExfResourceDeployContext {
    private File warDir;
    private File resourceDir;
    /**
     * The empty-array default is always overwritten by the constructor argument. The getter
     * returns the array itself, so changes made by a caller are seen by every holder.
     */
    private File[] contributionDirs = new File[0];

    public ExfResourceDeployContext(File resourceDir, File warDir, File[] contributionDirs) {
        super();
        this.resourceDir = resourceDir;
        this.warDir = warDir;
        this.contributionDirs = contributionDirs;
    }

    public File getWarDir() {
        return warDir;
    }

    public File getResourceDir() {
        return resourceDir;
    }

    public File[] getContributionDirs() {
        return contributionDirs;
    }

}
