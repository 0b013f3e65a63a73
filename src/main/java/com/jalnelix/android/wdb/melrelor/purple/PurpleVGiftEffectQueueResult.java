/*
 * Pairs a queue Action with an optional PurpleVGiftQueueEntry to report what an enqueue attempt
 * did. startNow and enqueue fix the action and attach the entry, forAction gives an action with no
 * entry, and create allows any pairing.
 */
package com.jalnelix.android.wdb.melrelor.purple;

/**
 * 紫气值礼物入队尝试后给调用方观察的业务结果。
 */
public class PurpleVGiftEffectQueueResult {
    /**
     * 入队的业务处置结果。
     */
    public enum Action {
        START_NOW,
        ENQUEUED,
        MERGED_CURRENT_ROUND,
        MERGED_PENDING_ROUND,
        IGNORED,
        SUPPRESSED,
        QUEUE_FULL
    }

    private final Action action;
    private final PurpleVGiftQueueEntry effect;

    private PurpleVGiftEffectQueueResult(Action action, PurpleVGiftQueueEntry effect) {
        this.action = action;
        this.effect = effect;
    }

    public static PurpleVGiftEffectQueueResult forAction(Action action) {
        // getEffect returns null for any result built here, whatever action is passed.
        return new PurpleVGiftEffectQueueResult(action, null);
    }

    public static PurpleVGiftEffectQueueResult startNow(PurpleVGiftQueueEntry entry) {
        return new PurpleVGiftEffectQueueResult(Action.START_NOW, entry);
    }

    public static PurpleVGiftEffectQueueResult enqueue(PurpleVGiftQueueEntry entry) {
        return new PurpleVGiftEffectQueueResult(Action.ENQUEUED, entry);
    }

    /**
     * Neither argument is checked, so any action may be paired with any entry, including null.
     */
    public static PurpleVGiftEffectQueueResult create(Action action, PurpleVGiftQueueEntry entry) {
        return new PurpleVGiftEffectQueueResult(action, entry);
    }

    public Action getAction() {
        return action;
    }

    public PurpleVGiftQueueEntry getEffect() {
        return effect;
    }
}
