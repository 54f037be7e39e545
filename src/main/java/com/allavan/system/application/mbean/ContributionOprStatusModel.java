package com.allavan.system.application.mbean;

import com.allavan.system.BaseOprStatus;
import com.allavan.system.deploy.DeployFileMsgs;

/**
 * The entity class of contribution operation status.
 */
public final class ContributionOprStatusModel extends BaseOprStatus {
    private static final long serialVersionUID = 435541834157193534L;
    /**
     * Adds deploy messages to the base operation status. It is null until setDeployMsgs is called.
     */
    private DeployFileMsgs deployMsgs;

	/**
	 * Constructor of <code>ContributionOprStatusModel</code>.
	 * 
	 * @param name the name of the contribution opr status
	 */
    public ContributionOprStatusModel(String name) {
        // The name is stored through the base class setter.
        setName(name);
    }

	/**
	 * Constructor of <code>ContributionOprStatusModel</code>.
	 */
    public ContributionOprStatusModel() {

    }

	/**
	 * Get the deploy msgs of the contribution opr status.
	 * 
	 * @return the deploy msgs of the contribution opr status
	 */
    public DeployFileMsgs getDeployMsgs() {
        return deployMsgs;
    }

	/**
	 * Set the deploy msgs of the contribution opr status.
	 * 
	 * @param msgs the deploy msgs of the contribution opr status.
	 */
    public void setDeployMsgs(DeployFileMsgs msgs) {
        this.deployMsgs = msgs;
    }
}
