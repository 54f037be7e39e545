package com.allavan.access.authorization;

/**
 * A resource whose access is checked by the installed IAccessedResourceCheckedHandler.
 */
public interface IAccessedResource {
}
