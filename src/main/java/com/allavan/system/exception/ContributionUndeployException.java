package com.allavan.system.exception;

/**
 * The <code>ContributionUndeployException</code>
 *
 */
public class ContributionUndeployException extends DeployException {

	private static final long serialVersionUID = -4017102736180769456L;

	private String targetName;
	
	private String appName;
	
	private String contributionName;
	
	private String reason;
	
	/**
	 * The constructor
	 * @param targetName
	 * @param appName
	 * @param reason
	 * @param e
	 */
	public ContributionUndeployException(String targetName, String appName, String reason, Throwable e) {
		super(e);
		this.targetName = targetName;
		this.appName = appName;
		this.reason = reason;
	}
	
	/**
	 * The constructor
	 * @param targetName The name of target to undeploy contribution from
	 * @param appName The application name contribution belongs to
	 * @param contributionName The name of contribution
	 * @param reason
	 * @param e
	 */
	public ContributionUndeployException(String targetName, String appName, String contributionName, String reason, Throwable e) {
		super(e);
		this.targetName = targetName;
		this.appName = appName;
		this.contributionName = contributionName;
		this.reason = reason;
	}
	
	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Fails to undeploy contribution ");
		// The name carries its own trailing space, so the spacing stays single either way.
		// Example: "Fails to undeploy contribution c of application a on t".
		if (contributionName!=null){
			buf.append(contributionName+" ");
		}
		buf.append("of application ");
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
