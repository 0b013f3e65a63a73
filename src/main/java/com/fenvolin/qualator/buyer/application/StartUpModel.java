/*
 * Process-wide holder of a mutable startup tag string. getInstance uses double-checked locking:
 * the volatile field lets the unlocked check return a fully built object, and the second check
 * under the lock stops two threads from each creating one.
 */
package com.fenvolin.qualator.buyer.application;

public class StartUpModel {

    private static volatile StartUpModel instance;
    private static final Object lock = new Object();

    public static StartUpModel getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (lock) {
            if (instance == null) {
                instance = new StartUpModel();
            }
        }
        return instance;
    }

    private volatile String startUpTag;

    public String getStartUpTag() {
        return startUpTag;
    }

    public void setStartUpTag(String startUpTag) {
        this.startUpTag = startUpTag;
    }
}
