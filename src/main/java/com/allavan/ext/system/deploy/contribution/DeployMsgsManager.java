package com.allavan.ext.system.deploy.contribution;

import com.allavan.system.deploy.DeployFileMsgs;

/**
 * Compile surface only: the deploy messages are collected by the contribution issue (14), which
 * replaces this file.
 */
public class DeployMsgsManager {

	private DeployMsgsManager() {
	}

	public static DeployFileMsgs getAndDeleteMsgs() {
		return new DeployFileMsgs();
	}
}
