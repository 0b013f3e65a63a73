package com.jalnelix.android.lib.video.tx.common.utils;

/**
 * The draft of the edit in progress. clear drops it, so the next edit starts from a new draft.
 */
public class DraftEditer {

    private static DraftEditer instance;

    public static synchronized DraftEditer getInstance() {
        if (instance == null) {
            instance = new DraftEditer();
        }
        return instance;
    }

    public void clear() {
        synchronized (DraftEditer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
