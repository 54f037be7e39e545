/*
 * Keeps a list of lifecycle listeners, created on first add, and sends each LifecycleEvent to them
 * in turn. The class is also a listener itself: registered on another holder, it copies the event
 * data into its protected data field and runs its own start or stop. Adding and removing lock the
 * list itself, and firing walks a snapshot taken under that lock.
 */
package com.allavan.system;

import com.allavan.system.exception.LifecycleException;

import java.util.ArrayList;
import java.util.List;

public abstract class LifecycleSupport implements ILifecycle, ILifecycleListener {

    private List<ILifecycleListener> listeners;

    /**
     * The list exists only after the first add, so until then find returns null and fire returns
     * at once.
     */
    public synchronized void addLifecycleListener(ILifecycleListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<ILifecycleListener>(3);
        }
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Returns the live list rather than a copy, and null if no listener has ever been added.
     */
    public List<ILifecycleListener> findLifecycleListeners() {
        return listeners;
    }

    public void removeLifecycleListener(ILifecycleListener listener) {
        if (listeners == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void fireLifecycleEvent(String type, Object data)
            throws LifecycleException {
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        LifecycleEvent event = new LifecycleEvent(this, type, data);

        // Listeners run in the order they were added, and the first LifecycleException stops the
        // loop. A copy taken under the lock is walked, so adds and removes meanwhile are safe.
        ILifecycleListener[] current;
        synchronized (listeners) {
            current = listeners.toArray(new ILifecycleListener[0]);
        }
        for (int i = 0; i < current.length; i++) {
            ILifecycleListener listener = current[i];
            listener.handleEvent(event);
        }
    }

    protected Object data;

    /**
     * The data field is set before dispatch so that start or stop can read it; any type other than
     * start or stop only updates data.
     */
    public void handleEvent(LifecycleEvent event) throws LifecycleException {
        data = event.getData();
        if (event.getType().equals("start")) {
            start();
        } else if (event.getType().equals("stop")) {
            stop();
        }
    }
}
