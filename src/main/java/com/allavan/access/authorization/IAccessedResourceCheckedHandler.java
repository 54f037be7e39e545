package com.allavan.access.authorization;

/**
 * Pluggable check of access to protected resources, named in the access authorization
 * configuration and held by AccessedResourceCheckedHandlerProvider.
 */
public interface IAccessedResourceCheckedHandler {
}
