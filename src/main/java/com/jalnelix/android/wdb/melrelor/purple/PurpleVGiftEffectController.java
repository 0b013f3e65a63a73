/*
 * Routes gift effect requests to a host that owns three playback slots: slots 0 and 1 play small
 * videos that callers start directly, and slot 2 plays queued large effects one at a time. submit
 * filters by page state and duration, calls present at once for gifts that are not high tier, and
 * enqueues large effects. Each queued effect stays mapped to its request until its finish callback
 * advances the queue, and high-tier gifts are presented only when their effect starts. Every slot
 * has a counter that is bumped whenever the slot is started, paused or released; listeners compare
 * it with the value they captured, so callbacks from superseded plays are ignored. When the page
 * stops allowing playback all slots are paused, and when it allows playback again the queue's
 * current effect is restarted.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.util.IdentityHashMap;
import java.util.Map;

import melrelor.admin.WdzbLog;

public final class PurpleVGiftEffectController {
    public static final class EffectRequest {
        public final PurpleVGift gift;
        public final PurpleVGiftMessage msg;
        public final String msgId;
        public final boolean urgent;

        public EffectRequest(PurpleVGift gift,
                PurpleVGiftMessage msg, String msgId,
                boolean urgent) {
            this.gift = gift;
            this.msg = msg;
            this.msgId = msgId;
            this.urgent = urgent;
        }
    }

    public interface EffectListener {
        void onStart();
        void onFinish();
    }

    public interface EffectHost {
        void startOnSlot(int slot, EffectRequest request,
                EffectListener listener);
        void onSlotReleased(int slot);
        void present(EffectRequest request,
                boolean urgent);
        void report(EffectRequest request, String reason);
        void clearAll();
    }

    /**
     * Decides the order of large effects; the controller starts only entries the queue reports as
     * START_NOW, as current, or as returned by advance.
     */
    private final PurpleVGiftEffectQueue queue =
            new PurpleVGiftEffectQueue();
    /**
     * Uses identity keys, so each entry maps to its own request even if entries compare as equal.
     */
    private final Map<PurpleVGiftQueueEntry, EffectRequest> inFlight =
            new IdentityHashMap<>();
    private final EffectHost host;
    private final long minDurationMs;
    /**
     * Per-slot generation tokens for slots 0, 1 and 2.
     */
    private final int[] slotCounters = new int[3];
    private PurpleVGiftEffectPageState pageState =
            PurpleVGiftEffectPageState.INVISIBLE;
    /**
     * Set on pause so that only a pause followed by renewed permission replays the current effect.
     */
    private boolean pendingResume;
    private boolean disposed;

    public PurpleVGiftEffectController(EffectHost host,
            long minDurationMs) {
        this.host = host;
        this.minDurationMs = minDurationMs;
    }

    public void setPageState(PurpleVGiftEffectPageState state) {
        // Only transitions act; setting a state with the same permission as before does nothing.
        boolean wasAllowed = pageState.allowsPlayback();
        pageState = state;
        boolean nowAllowed = state.allowsPlayback();
        if (wasAllowed && !nowAllowed) pauseEffects();
        else if (!wasAllowed && nowAllowed) resumeEffects();
    }

    private void pauseEffects() {
        pendingResume = true;
        // Bumping every counter makes in-flight listeners stale, so their finish callbacks neither
        // release slots nor advance the queue.
        for (int slot = 0; slot < slotCounters.length; slot++) {
            slotCounters[slot]++;
            host.onSlotReleased(slot);
        }
    }

    private void resumeEffects() {
        // Only the queue's current entry is restarted on slot 2, and the small-video slots are not
        // restarted.
        if (!pendingResume || disposed) return;
        pendingResume = false;
        if (queue.hasCurrent()) startQueued(queue.getCurrent());
    }

    public void submit(EffectRequest request, long materialElapsedMs) {
        // Drops a non-urgent request whose materialElapsedMs is above zero but below
        // minDurationMs; with minDurationMs 500, 300 is dropped while 0 and 800 are kept. Because
        // && binds tighter than ||, the urgent flag guards only this duration test.
        if (disposed || !pageState.allowsPlayback()
                || request == null || request.msg == null
                || !request.urgent && materialElapsedMs > 0
                && materialElapsedMs < minDurationMs) return;
        PurpleVGift gift = request.gift;
        // Gifts whose type is 1 get neither a presentation nor an effect.
        if (gift != null
                && gift.getGiftType() == 1) {
            return;
        }
        // A null gift is still presented and then stops at the next check.
        if (gift == null || !gift.isHighTier()) {
            host.present(request, request.urgent);
        }
        // Small videos are not queued; callers play them through startOnSlot.
        if (gift == null || gift.isSmallVideo()) return;
        PurpleVGiftEffectQueueResult result = queue.enqueue(gift,
                request.urgent, pageState);
        if (result.getAction()
                == PurpleVGiftEffectQueueResult.Action.QUEUE_FULL) {
            host.report(request, "large-effect-queue-full");
            return;
        }
        if (result.getAction()
                == PurpleVGiftEffectQueueResult.Action.START_NOW
                || result.getAction()
                == PurpleVGiftEffectQueueResult.Action.ENQUEUED) {
            // Records the request for each entry the queue accepted, so startQueued can look it up
            // later.
            inFlight.put(result.getEffect(), request);
        }
        if (result.getAction()
                == PurpleVGiftEffectQueueResult.Action.START_NOW) {
            startQueued(result.getEffect());
        }
    }

    public void startOnSlot(final int slot, EffectRequest request) {
        // Only slots 0 and 1 accept direct starts, since slot 2 belongs to the queue.
        if (slot < 0 || slot > 1 || disposed
                || !pageState.allowsPlayback() || request == null
                || request.gift == null
                || !request.gift.isSmallVideo()) return;
        // The listener captures this value, and a later start, release, pause or reset on the slot
        // bumps the counter and silences the listener.
        final int token = ++slotCounters[slot];
        host.startOnSlot(slot, request, new EffectListener() {
            @Override public void onStart() { }
            @Override public void onFinish() {
                if (token == slotCounters[slot]) {
                    host.onSlotReleased(slot);
                }
            }
        });
    }

    /**
     * Slot 2 is not released here; the queued effect's finish callback, a pause or a reset
     * releases it.
     */
    public void releaseSlot(int slot) {
        if (slot < 0 || slot > 1) return;
        slotCounters[slot]++;
        host.onSlotReleased(slot);
    }

    private void startQueued(final PurpleVGiftQueueEntry entry) {
        if (entry == null) return;
        final EffectRequest request = inFlight.get(entry);
        // A fresh token per start, so callbacks from a paused or replaced play of the same entry
        // are ignored.
        final int token = ++slotCounters[2];
        host.startOnSlot(2, request, new EffectListener() {
            private boolean started;
            private boolean finished;
            @Override
            public void onStart() {
                // These guards make each callback one-shot per play and ignore it once the slot
                // token has moved on.
                if (started || finished
                        || token != slotCounters[2]) return;
                started = true;
                // Tells the queue that the running effect lasts a fixed 4000 ms.
                queue.setCurrentEffectDuration(4000L);
                WdzbLog.info("[PurpleVGiftEffect] onStarted: msgId="
                        + request.msgId + ", giftId="
                        + (request.gift == null ? "null"
                        : request.gift.getGiftId()) + ", tier="
                        + (request.gift == null ? "null"
                        : request.gift.getTier()) + ", isHighTier="
                        + (request.gift != null && request.gift
                        .isHighTier()));
                // High-tier gifts get their present call only when the large effect actually
                // starts.
                if (request.gift.isHighTier()) {
                    host.present(request, true);
                }
            }

            @Override
            public void onFinish() {
                if (finished || token != slotCounters[2]) return;
                finished = true;
                // A high-tier effect that finishes without starting was never presented, so it is
                // reported instead.
                if (!started && request != null
                        && request.gift != null
                        && request.gift.isHighTier()) {
                    host.report(request,
                            "high-tier-material-missing-light-skipped");
                }
                inFlight.remove(entry);
                host.onSlotReleased(2);
                // Starts whatever entry advance returns, and a null return ends the chain.
                startQueued(queue.advance());
            }
        });
    }

    /**
     * Bumps every token before clearing, so pending listeners on any slot become inert.
     */
    public void reset() {
        pendingResume = false;
        for (int slot = 0; slot < slotCounters.length; slot++) {
            slotCounters[slot]++;
            host.onSlotReleased(slot);
        }
        queue.clear();
        inFlight.clear();
        host.clearAll();
    }

    public void dispose() {
        // Setting disposed first turns submit, startOnSlot and resumption into no-ops afterwards.
        disposed = true;
        reset();
    }
}
