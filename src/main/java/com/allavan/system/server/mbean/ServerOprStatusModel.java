/*
 * Wraps a server-level operation status around an optional application status. Setting the app
 * status copies its OK, processed and restart flags into this object, and the message getters fall
 * back to the app's messages or merge them in.
 */
package com.allavan.system.server.mbean;

import com.allavan.system.BaseOprStatus;
import com.allavan.system.application.mbean.AppOprStatusModel;
import com.allavan.system.deploy.DeployFileMsgs;

public class ServerOprStatusModel extends BaseOprStatus {

	private static final long serialVersionUID = 1891725557418016120L;
	private AppOprStatusModel appStatus;

	public ServerOprStatusModel(String name) {
		this.setName(name);
	}

	public ServerOprStatusModel() {
	}

	public AppOprStatusModel getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(AppOprStatusModel appStatus) {
		this.appStatus = appStatus;
		// appStatus must be non-null here, since its flags are read at once.
		super.setOK(appStatus.isOK());
		super.setProcessed(appStatus.isProcessed());
		super.setNeedRestartApp(appStatus.isNeedRestartApp());
	}
		
	public boolean isOK() {
		return super.isOK();
	}
		
	public boolean isNeedRestartApp(){
		if (appStatus != null){
			// Re-reads the flag on every call, so later changes to appStatus show through.
			this.setNeedRestartApp(appStatus.isNeedRestartApp());
		}
		return super.isNeedRestartApp();
	}

	public String getMessage() {
		if (super.getMessage() != null) {
			// 优先返回全局message
			return super.getMessage();
		} else if (appStatus != null) {
			return appStatus.getMessage();
		} else {
			return null;
		}
	}

	public String getAllMessages() {
		String localMessage = super.getAllMessages();
		if (appStatus == null) {
			return localMessage;
		}
		StringBuffer buf = new StringBuffer(localMessage);
		// Example: a local message of "Server up" and an app message of "Deploy failed" for app
		// "crm" give "Server up [crm] Deploy failed"; with an empty local message the result
		// starts at "[crm]".
		if (localMessage.length() > 0) {
			buf.append(" ");
		}
		String appMessage = appStatus.getAllMessages();
		if (appMessage == null || appMessage.length() <= 0) {
			return buf.toString();
		}
		if (appStatus.getName() != null) {
			buf.append("[");
			buf.append(appStatus.getName());
			buf.append("] ");
		}
		buf.append(appMessage);
		return buf.toString();
	}
	
	public DeployFileMsgs getDeployMsgs() {
		if (this.appStatus != null) {
			return appStatus.getDeployMsgs();
		}
		return null;
	}

}
