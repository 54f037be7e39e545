package com.allavan.system.exception;

/**
 * The <code>ApplicationDeployException</code>
 *
 */
public class ApplicationDeployException extends DeployException {

	private static final long serialVersionUID = 7202813667452020050L;

	private String targetName;
	
	private String appName;
	
	private String reason;
	
	/**
	 * The constructor
	 * @param targetName The target name to deploy application.
	 * @param appName The application name
	 * @param reason
	 * @param e
	 */
	public ApplicationDeployException(String targetName, String appName,
			String reason, Throwable e) {
		super(e);
		this.targetName = targetName;
		this.appName = appName;
		this.reason = reason;
	}

	@Override
	public String getMessage() {
		StringBuffer buf = new StringBuffer("Fails to deploy application ");
		// A null appName or targetName is written as the text "null", since StringBuffer appends
		// null strings that way.
		buf.append(appName);
		buf.append(" to ");
		buf.append(targetName);
		// Reason is optional: when null the whole " Reason: " part is left out, and the trailing
		// space keeps it apart from the cause text.
		if (reason!=null){
			buf.append(" Reason: ");
			buf.append(reason);
			buf.append(" ");
		}
		buf.append(this.getInitCauseMessage());
		return buf.toString();
	}

}
