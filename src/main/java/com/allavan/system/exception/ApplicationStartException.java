package com.allavan.system.exception;

/**
 * The <code>ApplicationStartException</code>
 *
 */
public class ApplicationStartException extends ManageException {

	private static final long serialVersionUID = -5586623263907518879L;
	
	private String targetName;
	
	private String appName;
	
	private String reason;

	/**
	 * The constructor
	 * @param targetName The target name to start application.
	 * @param appName The application name.
	 * @param reason
	 * @param e
	 */
	public ApplicationStartException(String targetName, String appName,
			String reason, Throwable e) {
		super(e);
		this.targetName = targetName;
		this.appName = appName;
		this.reason = reason;
	}

	@Override
	public String getMessage() {
		// The message reads "Fails to start application <app> on <target>", then the optional
		// reason, then the cause text.
		StringBuffer buf = new StringBuffer("Fails to start application ");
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
		buf.append(getInitCauseMessage());
		
		return buf.toString();
	}
	
	
}
