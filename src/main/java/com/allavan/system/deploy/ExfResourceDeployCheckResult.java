package com.allavan.system.deploy;

import java.util.ArrayList;
import java.util.List;

/**
 * 部署环境检查器的检查结果: whether the package may be deployed, with the reasons in the
 * context's locale when it may not.
 */
public final class ExfResourceDeployCheckResult {

    private boolean deployable = true;

    private List<String> messages = new ArrayList<String>(3);

    public boolean isDeployable() {
        return deployable;
    }

    public void setDeployable(boolean deployable) {
        this.deployable = deployable;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void addMessage(String message) {
        this.messages.add(message);
    }
}
