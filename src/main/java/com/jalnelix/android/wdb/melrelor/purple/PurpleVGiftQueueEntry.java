/*
 * Wraps one queued gift with the number of gifts folded into it and whether it belongs to the
 * pending round.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public class PurpleVGiftQueueEntry {
    private final PurpleVGift gift;
    private boolean pendingRound;
    private int mergeCount = 1;

    public PurpleVGiftQueueEntry(PurpleVGift gift, boolean pendingRound) {
        this.gift = gift;
        this.pendingRound = pendingRound;
    }

    public PurpleVGift getGift() {
        return gift;
    }

    public String getGiftId() {
        return gift == null ? "" : gift.getGiftId();
    }

    public boolean isPendingRound() {
        return pendingRound;
    }

    public int getMergeCount() {
        return mergeCount;
    }

    void merge(boolean incomingPending) {
        // The count starts at 1 for the original gift, so one merge gives 2. The pending flag can
        // turn on but never off.
        mergeCount++;
        pendingRound = pendingRound || incomingPending;
    }
}
