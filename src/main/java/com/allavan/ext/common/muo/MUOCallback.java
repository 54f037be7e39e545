package com.allavan.ext.common.muo;

/**
 * Work that MUOTemplate runs with a session's MUO bound to the thread.
 */
public interface MUOCallback {

	Object run() throws Throwable;
}
