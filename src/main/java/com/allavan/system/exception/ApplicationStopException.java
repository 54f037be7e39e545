package com.allavan.system.exception;

/**
 * The <code>ApplicationStopException</code>
 *
 */
public class ApplicationStopException extends ManageException {

	private static final long serialVersionUID = 1578494999063044827L;
	
	private String targetName;
	
	private String appName;
	
	private String reason;

	/**
	 * The constructor
	 * @param targetName The target name to stop application.
	 * @param appName The name of application to stop.
	 * @param reason
	 * @param e
	 */
	public ApplicationStopException(String targetName, String appName,
			String reason, Throwable e) {
		super(e);
		this.targetName = targetName;
		this.appName = appName;
		this.reason = reason;
	}

	@Override
	public String getMessage() {
		// The message reads "Fails to stop application <app> on <target>", then the optional
		// reason, then the cause text.
		StringBuffer buf = new StringBuffer("Fails to stop application ");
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
