package com.allavan.system.exception;

/**
 * The <code>ContributionSwitchException</code>
 *
 */
public class ContributionSwitchException extends DeployException {

	private static final long serialVersionUID = -8929054623547797928L;

	private String targetName;
	
	private String appName;
	
	private String contributionName;
	
	private String toVersion;
	
	private String reason;

	/**
	 * The constructor
	 * @param targetName The name of target to be switched to
	 * @param appName The name of application which contribution to be switched belongs to.
	 * @param contributionName The contribution to be switched
	 * @param toVersion The version to be switched to
	 * @param reason
	 * @param e
	 */
	public ContributionSwitchException(String targetName, String appName,
			String contributionName, String toVersion, String reason,
			Throwable e) {
		super(e);
		this.targetName = targetName;
		this.appName = appName;
		this.contributionName = contributionName;
		this.toVersion = toVersion;
		this.reason = reason;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Fails to swtich contribution ");
		// None of these fields is null-checked, so a missing contributionName, appName, toVersion
		// or targetName prints as "null".
		buf.append(contributionName);
		buf.append(" of application ");
		buf.append(appName);
		
		buf.append(" to version ");
		buf.append(toVersion);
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
