package com.allavan.system.impl.deploy;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One deploy, sync or undeploy at a time in this admin server.
 */
public class UpdateLock {

	private static final AtomicBoolean locked = new AtomicBoolean(false);

	private UpdateLock() {
	}

	public static boolean isLocked() {
		return locked.get();
	}

	/** takes the lock; waits while another operation holds it */
	public static void lock() {
		while (!locked.compareAndSet(false, true)) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public static void unlock() {
		locked.set(false);
	}
}
