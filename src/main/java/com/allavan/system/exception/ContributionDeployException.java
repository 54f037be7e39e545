package com.allavan.system.exception;

/**
 * The <code>ContributionDeployException</code>
 *
 */
public class ContributionDeployException extends DeployException {
	
	private static final long serialVersionUID = -638478466530291902L;

	private String targetName;
	
	private String appName;
	
	private String contributionName;
	
	private String reason;
	
	/**
	 * The constructor
	 * @param targetName The name of target to deploy contribution
	 * @param appName The application name contribution belongs to
	 * @param reason
	 * @param e
	 */
	public ContributionDeployException(String targetName, String appName, String reason, Throwable e) {
		super(e);
		this.targetName = targetName;
		this.appName = appName;
		this.reason = reason;
	}
	
	/**
	 * The constructor
	 * @param targetName The name of target to deploy contribution
	 * @param appName The application name contribution belongs to
	 * @param contributionName The name of contribution
	 * @param reason
	 * @param e
	 */
	public ContributionDeployException(String targetName, String appName, String contributionName, String reason, Throwable e) {
		super(e);
		this.targetName = targetName;
		this.appName = appName;
		this.contributionName = contributionName;
		this.reason = reason;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Fails to deploy contribution ");
		// Only the contribution name is guarded. A null appName or targetName still appears as
		// "null".
		if (contributionName!=null){
			buf.append(contributionName);
		}
		buf.append(" of application ");
		buf.append(appName);
		buf.append(" on ");
		buf.append(targetName);
		// A null reason drops the whole segment; the trailing space separates the reason from the
		// cause text.
		if (reason!=null){
			buf.append(" Reason: ");
			buf.append(reason);
			buf.append(" ");
		}
		buf.append(this.getInitCauseMessage());
		return buf.toString();
	}
	
}
