package com.allavan.access.client.impl;

import java.util.UUID;

/**
 * Unique ids for proxies and registered services.
 */
public class UUIDGenerator {

	public static String generate() {
		return UUID.randomUUID().toString();
	}
}
