/*
 * Callback for a capture that reports its start, a failure, or completion with a result URI;
 * TakeResult pairs an output path with the callback to notify.
 */
package com.jalnelix.android.wdb.ar.sence;

public interface TakeCallback {

    class TakeResult {
        public String path;
        public TakeCallback callback;

        public TakeResult(String path, TakeCallback callback) {
            this.path = path;
            this.callback = callback;
        }
    }

    void onTakeStart();

    void onTakeError(final Exception e);

    void onTakeFinish(String uri);

}
