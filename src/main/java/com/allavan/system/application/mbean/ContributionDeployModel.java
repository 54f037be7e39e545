package com.allavan.system.application.mbean;

/**
 * The entity class of contribution deploy.
 */
public class ContributionDeployModel extends ContributionModel {
	private static final long serialVersionUID = 125576767299784949L;
	/**
	 * Deploy-time state kept on top of ContributionModel. ApplicationModel.addContribution copies
	 * only base fields into an existing entry, so these survive only when this object is the one
	 * stored.
	 */
	private String switchVersion;
	private boolean overwriteConfig = false;
	/**
	 * A contribution starts valid, with no reason and no jar name.
	 */
	private boolean valid = true;
	private String reason = null;
	private String jarName = null;

	private String patchName;
	private String patchNo;
	private String patchDesc;

	/**
	 * Constructor of <code>ContributionDeployModel</code>.
	 */
	public ContributionDeployModel() {

	}

	/**
	 * Constructor of <code>ContributionDeployModel</code>.
	 * 
	 * @param name the name of contribution deploy 
	 */
	public ContributionDeployModel(String name) {
		super(name);
	}

	/**
	 * Constructor of <code>ContributionDeployModel</code>.
	 * 
	 * @param contribution the contribution model 
	 */
	public ContributionDeployModel(ContributionModel contribution) {
		// Copies every base field except the three timestamps, which stay 0, so
		// getReadableDeployTime and getReadableExportTime return null. A null argument throws
		// NullPointerException.
		super(contribution.getName());
		this.setDisplayName(contribution.getDisplayName());
		this.setCurrentVersion(contribution.getCurrentVersion());
		this.setDependences(contribution.getDependences());
		this.setPatch(contribution.isPatch());
		this.setSystem(contribution.isSystem());
		this.setWebCtxPath(contribution.getWebCtxPath());
		this.setModuleName(contribution.getModuleName());
	}

	/**
	 * Get the switch version.
	 * 
	 * @return the switch version of contribution
	 */
	public String getSwitchVersion() {
		return switchVersion;
	}

	/**
	 * Set the switch version.
	 * 
	 * @param switchVersion the contribution switch version
	 */
	public void setSwitchVersion(String switchVersion) {
		this.switchVersion = switchVersion;
	}

	/**
	 * Get the contribution overwrite config is valid or not.
	 * 
	 * @return true if the contribution overwrite config is valid
	 */
	public boolean isOverwriteConfig() {
		return overwriteConfig;
	}

	/**
	 * Set the contribution overwrite config is valid or not.
	 * 
	 * @param overwriteConfig the contribution overwrite config is valid or not
	 */
	public void setOverwriteConfig(boolean overwriteConfig) {
		this.overwriteConfig = overwriteConfig;
	}

	/**
	 * Get the contribution is validate or not.
	 * 
	 * @return valid The contribution validate status
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Set the contribution is validate or not.
	 * 
	 * @param valid the contribution validate status
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Get the jar full name.
	 * 
	 * @return jar full name The jar full name
	 */
	public String getJarName() {
		return jarName;
	}

	/**
	 * Set the jar full name.
	 * 
	 * @param jarName the jar full name
	 */
	public void setJarName(String jarName) {
		this.jarName = jarName;
	}

	/**
	 * Get the contribution is validate for what reason.
	 * 
	 * @return the reason why the contribution is validate 
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * set the contribution is validate for what reason.
	 * 
	 * @param reason the reason why the contribution is validate 
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Get patch description.
	 * 
	 * @return the patch description
	 */
	public String getPatchDesc() {
		return patchDesc;
	}

	/**
	 * Set patch description .
	 * 
	 * @param patchDesc the patch description
	 */
	public void setPatchDesc(String patchDesc) {
		this.patchDesc = patchDesc;
	}

	/**
	 * Get patch name.
	 * 
	 * @return the patch name
	 */
	public String getPatchName() {
		return patchName;
	}

	/**
	 * Set patch name.
	 * 
	 * @param patchName the patch name
	 */
	public void setPatchName(String patchName) {
		this.patchName = patchName;
	}

	/**
	 * Get patch no.
	 * 
	 * @return the patch no
	 */
	public String getPatchNo() {
		return patchNo;
	}

	/**
	 * Set patch no.
	 * 
	 * @param patchNo the patch no
	 */
	public void setPatchNo(String patchNo) {
		this.patchNo = patchNo;
	}

}
