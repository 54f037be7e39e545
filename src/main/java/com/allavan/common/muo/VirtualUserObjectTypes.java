package com.allavan.common.muo;

/**
 * The kinds of virtual (not logged-in) user objects.
 */
public enum VirtualUserObjectTypes {
	PORTAL_USER
}
