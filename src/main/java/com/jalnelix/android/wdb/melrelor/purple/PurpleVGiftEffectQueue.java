/*
 * Orders gift effects for playback: one entry plays as current while later ones wait in a list
 * capped at MAX_PENDING_SIZE. enqueue filters the gift, starts it at once when nothing plays, and
 * otherwise merges it into a matching entry or queues it. Pending-round gifts go after the leading
 * block of pending entries, ahead of other waiting gifts. The player calls
 * setCurrentEffectDuration when the current effect starts, which opens the merge window, and calls
 * advance when it ends to promote the head of the list.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.LinkedList;

public class PurpleVGiftEffectQueue {
    public static final int MAX_PENDING_SIZE = 200;

    private PurpleVGiftQueueEntry current;
    private final LinkedList<PurpleVGiftQueueEntry> queue = new LinkedList<PurpleVGiftQueueEntry>();
    /**
     * -1 means no duration has been recorded for the current effect. Start time and duration are
     * cleared together whenever current changes.
     */
    private long currentEffectStartTime = -1L;
    private long currentEffectDuration = 0L;

    public PurpleVGiftEffectQueueResult enqueue(PurpleVGift gift, boolean pending,
                                                PurpleVGiftEffectPageState pageState) {
        return enqueueAt(gift, pending, pageState, System.currentTimeMillis());
    }

    PurpleVGiftEffectQueueResult enqueueAt(PurpleVGift gift, boolean pending,
                                           PurpleVGiftEffectPageState pageState,
                                           long now) {
        // Only gift types 2, 3 and 4 that are not small videos can be queued.
        if (gift == null || !isQueueable(gift)) {
            return PurpleVGiftEffectQueueResult.forAction(
                    PurpleVGiftEffectQueueResult.Action.IGNORED);
        }

        if (pageState == null || !pageState.allowsPlayback()) {
            return PurpleVGiftEffectQueueResult.forAction(
                    PurpleVGiftEffectQueueResult.Action.SUPPRESSED);
        }

        // An idle queue plays the gift at once; its timing stays unset until
        // setCurrentEffectDuration is called.
        if (current == null) {
            current = new PurpleVGiftQueueEntry(gift, pending);
            resetCurrentEffectTiming();
            return PurpleVGiftEffectQueueResult.startNow(current);
        }

        if (pending) {
            PurpleVGiftQueueEntry pendingMergeTarget = gift.isMergeableEffect()
                    ? findMergeableByGiftId(gift.getGiftId()) : null;
            if (pendingMergeTarget != null) {
                // Marks the target pending, then removes it before reinsertion so it appears once,
                // at the end of the pending group; merging into P1 turns [P1, P2, N] into [P2, P1,
                // N].
                pendingMergeTarget.merge(true);
                // Move merged entry to the end of the pending-round group
                queue.remove(pendingMergeTarget);
                insertPending(pendingMergeTarget);
                return PurpleVGiftEffectQueueResult.create(
                        PurpleVGiftEffectQueueResult.Action.MERGED_PENDING_ROUND,
                        pendingMergeTarget);
            }

            PurpleVGiftQueueEntry entry = new PurpleVGiftQueueEntry(gift, true);
            // The merges above still succeed on a full list; only a new entry is refused.
            if (isQueueFull()) {
                return PurpleVGiftEffectQueueResult.forAction(
                        PurpleVGiftEffectQueueResult.Action.QUEUE_FULL);
            }
            insertPending(entry);
            return PurpleVGiftEffectQueueResult.enqueue(entry);
        }

        // other rounds: current-round merge (within half the effect duration, mergeable & same gift id)
        if (gift.isMergeableEffect()
                && current.getGift().isMergeableEffect()
                && matchesGift(current, gift)
                && isWithinCurrentEffectWindow(now)) {
            current.merge(false);
            return PurpleVGiftEffectQueueResult.create(
                    PurpleVGiftEffectQueueResult.Action.MERGED_CURRENT_ROUND, current);
        }

        // other rounds fall-through: queued-entry merge (mergeable & same gift id, any time)
        PurpleVGiftQueueEntry mergeTarget = gift.isMergeableEffect()
                ? findMergeableByGiftId(gift.getGiftId()) : null;
        // In this non-pending path the target keeps its place and its pending flag, since
        // merge(false) cannot clear it.
        if (mergeTarget != null) {
            mergeTarget.merge(pending);
            return PurpleVGiftEffectQueueResult.create(
                    PurpleVGiftEffectQueueResult.Action.MERGED_PENDING_ROUND, mergeTarget);
        }

        PurpleVGiftQueueEntry entry = new PurpleVGiftQueueEntry(gift, pending);
        if (isQueueFull()) {
            return PurpleVGiftEffectQueueResult.forAction(
                    PurpleVGiftEffectQueueResult.Action.QUEUE_FULL);
        }
        queue.addLast(entry);
        return PurpleVGiftEffectQueueResult.enqueue(entry);
    }

    public boolean isQueueFull() {
        return queue.size() >= MAX_PENDING_SIZE;
    }

    public void setCurrentEffectDuration(long durationMs) {
        setCurrentEffectDurationAt(durationMs, System.currentTimeMillis());
    }

    void setCurrentEffectDurationAt(long durationMs, long nowMs) {
        if (current == null) {
            return;
        }
        currentEffectStartTime = nowMs;
        // Durations below 1 ms are clamped to 1, which makes the half-window 0, so no
        // current-round merge can happen.
        currentEffectDuration = Math.max(1L, durationMs);
    }

    public PurpleVGiftQueueEntry advance() {
        // An empty list leaves current null, so the next enqueue starts immediately.
        current = queue.pollFirst();
        resetCurrentEffectTiming();
        return current;
    }

    public boolean hasCurrent() {
        return current != null;
    }

    public int getPendingSize() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
        current = null;
        resetCurrentEffectTiming();
    }

    PurpleVGiftQueueEntry getCurrent() {
        return current;
    }

    private boolean isWithinCurrentEffectWindow(long now) {
        if (currentEffectStartTime < 0) {
            return true;
        }
        // The window is the first half of the effect. A duration of 4000 set at 10000 accepts now
        // 11999 but not 12000, and a clock that moves backwards counts as zero elapsed.
        long elapsed = Math.max(0L, now - currentEffectStartTime);
        return elapsed < (currentEffectDuration / 2L);
    }

    private PurpleVGiftQueueEntry findMergeableByGiftId(String giftId) {
        // Returns the earliest waiting mergeable entry with the same id, pending or not.
        for (PurpleVGiftQueueEntry entry : queue) {
            if (entry.getGift().isMergeableEffect()
                    && equalsNullable(giftId, entry.getGiftId())) {
                return entry;
            }
        }
        return null;
    }

    private void insertPending(PurpleVGiftQueueEntry entry) {
        int idx = 0;
        // Counts only the unbroken run of pending entries at the head, so [P, P, N, P] gives index
        // 2.
        while (idx < queue.size() && queue.get(idx).isPendingRound()) {
            idx++;
        }
        queue.add(idx, entry);
    }

    private boolean matchesGift(PurpleVGiftQueueEntry entry, PurpleVGift gift) {
        return entry != null
                && gift != null
                && equalsNullable(entry.getGiftId(), gift.getGiftId());
    }

    private boolean isQueueable(PurpleVGift gift) {
        return !gift.isSmallVideo() && (
                gift.getGiftType() == 2
                        || gift.getGiftType() == 3
                        || gift.getGiftType() == 4
        );
    }

    private void resetCurrentEffectTiming() {
        currentEffectStartTime = -1L;
        currentEffectDuration = 0L;
    }

    private boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
