/*
 * Callbacks for the start and the end of the whole initialization run.
 */
package com.jalnelix.optimize.launch;

public interface InitStateListener {
    void onStart();
    void onFinish();
}
