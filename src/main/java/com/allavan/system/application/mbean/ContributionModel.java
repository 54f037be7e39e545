package com.allavan.system.application.mbean;

import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * The entity class of contribution.
 */
public class ContributionModel implements Serializable, Comparable<ContributionModel>, Cloneable {
	/**
	 * isWFContribution needs both this exact, case-sensitive name and the system flag.
	 */
	private static final String WF_CONTRIBUTION_NAME = "com.primeton.workflow.core";

	private static final long serialVersionUID = -1093033302433942618L;
	/**
	 * The name may be null after the no-arg constructor, and compareTo would then throw.
	 */
	private String name;
	private String displayName;

	/**
	 * Times are milliseconds for java.util.Date. Values of 0 or less count as unset in the
	 * getReadable methods.
	 */
	private long deployTime;
	private long exportTime;
	private long configTime;
	
	private String currentVersion;
	private boolean isSystem = false;
	/**
	 * A comma-separated list of contribution names, which isDependent trims one by one.
	 */
	private String dependences;
	private String moduleName;

	private String webCtxPath;

	private boolean isPatch = false;
	
	public ContributionModel() {
		
	}

	/**
	 * Constructor of <code>ContributionModel</code>.
	 * 
	 * @param name the name of the contribution 
	 */
	public ContributionModel(String name) {
		this.name = name;
	}

	/**
	 * Get current version of the contribution.
	 * 
	 * @return the current version of the contribution
	 */
	public String getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * Set current version of the contribution.
	 * 
	 * @param currentVersion  the current version of the contribution
	 */
	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	/**
	 * Get the date the contribution to be deployed.
	 * 
	 * @return the contribution deployed date
	 */
	public long getDeployTime() {
		return deployTime;
	}

	/**
	 * Set the date the contribution to be deployed.
	 * 
	 * @param deployedDate the contribution deployed date
	 */
	public void setDeployTime(long deployedDate) {
		this.deployTime = deployedDate;
	}

	/**
	 * Get the date the contribution to be exported.
	 * 
	 * @return the contribution exported date
	 */
	public long getExportTime() {
		return exportTime;
	}

	/**
	 * Set the date the contribution to be exported.
	 * 
	 * @param exportTime the contribution exported date
	 */
	public void setExportTime(long exportTime) {
		this.exportTime = exportTime;
	}

	/**
	 * Get the name of the contribution.
	 * 
	 * @return the name of the contribution
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the contribution.
	 * 
	 * @param name the name of the contribution 
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get web context path.
	 * 
	 * @return the web context path 
	 */
	public String getWebCtxPath() {
		return webCtxPath;
	}

	/**
	 * Set the contribution web context path.
	 * 
	 * @param webCtxPath the web context path 
	 */
	public void setWebCtxPath(String webCtxPath) {
		this.webCtxPath = webCtxPath;
	}

	/**
	 * Get contribution is system contribution or not.
	 * 
	 * @return true if contribution is system
	 */
	public boolean isSystem() {
		return isSystem;
	}

	/**
	 * Set contribution as system contribution.
	 * 
	 * @param isSystem whether the contribution is system contribution
	 */
	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	/**
	 * Ignores case, so "Core" and "core" compare as 0 while equals still uses identity.
	 */
	public int compareTo(ContributionModel o) {
		return getName().compareToIgnoreCase(o.getName());
	}

	/**
	 * Get display name.
	 * 
	 * @return the display name
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Set display name for the contribution.
	 * 
	 * @param displayName the contribution display name
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Whether the contribution is WF(workflow) contribution.
	 * 
	 * @return whether the contribution is WF(workflow) contribution.
	 */
	public boolean isWFContribution() {
		// The name is only read when isSystem is true. A null name then throws
		// NullPointerException.
		if (this.isSystem && this.name.equals(WF_CONTRIBUTION_NAME)) {
			return true;
		}
		return false;
	}

	/**
	 * Get configTime of the contribution.
	 * 
	 * @return the configTime of the contribution
	 */
	public long getConfigTime() {
		return configTime;
	}

	/**
	 * Set contribution configTime.
	 * 
	 * @param configDate 	the contribution configTime
	 */
	public void setConfigTime(long configDate) {
		this.configTime = configDate;
	}

	/**
	 * Get the contribution dependences.
	 * 
	 * @return the contribution dependences
	 */
	public String getDependences() {
		return dependences;
	}

	/**
	 * Set the contribution dependences.
	 * 
	 * @param dependences the contribution dependences
	 */
	public void setDependences(String dependences) {
		this.dependences = dependences;
	}

	/**
	 * Whether the contribution is patch or not.
	 * 
	 * @return whether the contribution is patch or not
	 */
	public boolean isPatch() {
		return isPatch;
	}

	/**
	 * Set the contribution is patch or not.
	 * 
	 * @param isPatch whether the contribution is patch or not
	 */
	public void setPatch(boolean isPatch) {
		this.isPatch = isPatch;
	}

	/**
	 * Get the module name which the contribution belongs to.
	 * 
	 * @return the module name which the contribution belongs to
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Set the module name which the contribution belongs to.
	 * 
	 * @param moduleName the module name
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public String toString() {
		// For example "core_1.0(system)", or "core(user)" when no version is set.
		return this.name + (this.currentVersion != null ? "_" + this.currentVersion : "") + "("
				+ (this.isSystem ? "system" : "user") + ")";
	}

	@Override
	public Object clone(){
		// Always builds a plain ContributionModel, so a ContributionDeployModel loses its deploy
		// fields in the copy.
		ContributionModel con = new ContributionModel(this.getName());
		con.setDisplayName(this.getDisplayName());
		con.setCurrentVersion(this.getCurrentVersion());
		con.setSystem(this.isSystem);
		con.setPatch(this.isPatch);
		con.setConfigTime(this.getConfigTime());
		con.setDependences(this.getDependences());
		con.setDeployTime(this.getDeployTime());
		con.setExportTime(this.getExportTime());
		con.setWebCtxPath(this.getWebCtxPath());
		con.setModuleName(this.getModuleName());
		return con;
	}

	/**
	 * Whether dependent contribution with the specified contribution name.
	 * 
	 * @param contributionName contribution name
	 * @return whether dependent contribution with the specified contribution name.
	 */
	public boolean isDependent(String contributionName) {
		if (dependences == null) {
			return false;
		}
		// For example, "a, b ,,c" gives a, b and c; empty tokens are skipped. The match is exact
		// and case-sensitive, and a null argument returns false.
		StringTokenizer token = new StringTokenizer(dependences, ",");
		while (token.hasMoreTokens()) {
			String conName = token.nextToken().trim();
			if (conName.equals(contributionName)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Get the contribution file name under repository path.
	 * 
	 * @return the contribution file name under repository path
	 */
	public String getJarNameInRepository() {
		// For example "core_1.0.jar". A null version gives "core_null.jar".
		return name + "_" + currentVersion + ".jar";
	}

	public Date getReadableDeployTime() {
		// Returns null for 0 or negative values, meaning the time is not set.
		if (deployTime > 0) {
			return new Date(this.deployTime);
		} else {
			return null;
		}
	}

	public Date getReadableExportTime() {
		if (exportTime > 0) {
			return new Date(this.exportTime);
		} else {
			return null;
		}
	}
}
