/*
 * Guards onRun behind a started flag, so sequential runOnce calls invoke it only the first time.
 */
package com.jalnelix.android.wdb.ar.sence;

public abstract class OnceTask {
    private boolean started;
    void runOnce() {
        if (started) return;
        started = true;
        onRun();
    }

    protected abstract void onRun();
}
