package com.fenvolin.qualator.buyer.util;

/**
 * The unread counts as the account and message pages update them; the counts are {@link Counter}'s.
 */
public class CountManager {

    private static final CountManager INSTANCE = new CountManager();

    private CountManager() {
    }

    public static CountManager getInstance() {
        return INSTANCE;
    }

    /** Stores the count of a type; the badges hear of it at once. */
    public void updateCount(String type, int count) {
        Counter.getInstance().setCount(type, count);
    }

    public void sendCountChanged() {
        Counter.getInstance().sendAll();
    }

    /** Tells the badges every count again, for a page coming back to the front. */
    public void refreshCounts() {
        Counter.getInstance().sendAll();
    }
}
