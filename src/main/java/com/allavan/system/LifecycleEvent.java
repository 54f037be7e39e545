/*
 * Lifecycle notification whose source is the ILifecycle that fired it, carrying a type string and
 * an untyped payload, both fixed at construction.
 */
package com.allavan.system;

import java.util.EventObject;

/**
 * A lifecycle event ("start", "stop", ...) with its data.
 */
public class LifecycleEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private String type;

    private Object data;

    public LifecycleEvent(ILifecycle lifecycle, String type, Object data) {
        super(lifecycle);
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
