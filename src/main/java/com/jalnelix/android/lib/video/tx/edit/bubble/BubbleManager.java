package com.jalnelix.android.lib.video.tx.edit.bubble;

/**
 * The bubble (subtitle) state of the edit in progress. clear drops it when editing ends.
 */
public class BubbleManager {

    private static BubbleManager instance;

    public static synchronized BubbleManager getInstance() {
        if (instance == null) {
            instance = new BubbleManager();
        }
        return instance;
    }

    public void clear() {
        synchronized (BubbleManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
