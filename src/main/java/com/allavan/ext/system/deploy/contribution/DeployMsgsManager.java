package com.allavan.ext.system.deploy.contribution;

import com.allavan.system.deploy.DeployFileCategorys.IDeployFileCategory;
import com.allavan.system.deploy.DeployFileMsgs;

/**
 * Collects the per-file deploy messages of the operation running on the current thread; the
 * MBean that runs the operation takes them once it is done.
 */
public class DeployMsgsManager {

	private static ThreadLocal<DeployFileMsgs> msgs = new ThreadLocal<DeployFileMsgs>();

	private DeployMsgsManager() {
	}

	public static void addMsg(String contributionName, IDeployFileCategory category, String relativePath, String msg) {
		DeployFileMsgs current = msgs.get();
		if (current == null) {
			current = new DeployFileMsgs();
			msgs.set(current);
		}
		current.addMsg(contributionName, category, relativePath, msg);
	}

	/**
	 * The messages collected since the last call, never null; they are removed.
	 */
	public static DeployFileMsgs getAndDeleteMsgs() {
		DeployFileMsgs current = msgs.get();
		msgs.remove();
		return current == null ? new DeployFileMsgs() : current;
	}
}
