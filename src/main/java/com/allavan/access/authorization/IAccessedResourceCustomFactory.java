package com.allavan.access.authorization;

/**
 * Pluggable factory of protected resources, named in the access authorization configuration and
 * held by AccessedResourceCustomFactoryProvider.
 */
public interface IAccessedResourceCustomFactory {
}
