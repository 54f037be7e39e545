package com.allavan.system.exception;

/**
 * The <code>ApplicationUndeployException</code>
 *
 */
public class ApplicationUndeployException extends DeployException {

	private static final long serialVersionUID = 4857400704707044366L;
	private String targetName;
	
	private String appName;
	
	private String reason;

	/**
	 * The constructor
	 * @param targetName The target name to undeploy application
	 * @param appName The application name
	 * @param reason
	 * @param e
	 */
	public ApplicationUndeployException(String targetName, String appName,
			String reason, Throwable e) {
		super(e);
		this.targetName = targetName;
		this.appName = appName;
		this.reason = reason;
	}

	@Override
	public String getMessage() {
		// The message reads "Fails to undeploy application <app> from <target>", then the optional
		// reason and the cause text.
		StringBuffer buf = new StringBuffer("Fails to undeploy application ");
		buf.append(appName);
		buf.append(" from ");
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
