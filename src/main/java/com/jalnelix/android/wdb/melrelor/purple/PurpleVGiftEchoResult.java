/*
 * Holds the immutable outcome of handling a gift echo, built only by three factories that decide
 * which fields are set. mergedLocal carries the message and a local EchoEntry and is always
 * displayed. appendRemote carries the message and a display flag from the caller but no record.
 * ignored carries nothing and is not displayed.
 */
package com.jalnelix.android.wdb.melrelor.purple;

/**
 * 礼物回声合并决策结果。
 */
public class PurpleVGiftEchoResult {
    /**
     * 礼物回声应执行的合并动作。
     */
    public enum Action {
        MERGED_LOCAL,
        APPEND_REMOTE,
        IGNORED
    }

    private final Action action;
    private final PurpleVGiftMessage gift;
    private final EchoEntry record;
    private final boolean displayed;

    private PurpleVGiftEchoResult(Action action, PurpleVGiftMessage message, EchoEntry record, boolean displayed) {
        this.action = action;
        this.gift = message;
        this.record = record;
        this.displayed = displayed;
    }

    public static PurpleVGiftEchoResult mergedLocal(PurpleVGiftMessage message, EchoEntry record) {
        return new PurpleVGiftEchoResult(Action.MERGED_LOCAL, message, record, true);
    }

    public static PurpleVGiftEchoResult appendRemote(PurpleVGiftMessage message, boolean displayed) {
        // getRecord returns null for this action, so callers must check the action before using
        // the record.
        return new PurpleVGiftEchoResult(Action.APPEND_REMOTE, message, null, displayed);
    }

    public static PurpleVGiftEchoResult ignored() {
        // Both gift and record are null here.
        return new PurpleVGiftEchoResult(Action.IGNORED, null, null, false);
    }

    public Action getAction() {
        return action;
    }

    public PurpleVGiftMessage getGift() {
        return gift;
    }

    public EchoEntry getRecord() {
        return record;
    }

    public boolean isDisplayed() {
        return displayed;
    }
}
