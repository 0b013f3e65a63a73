/*
 * Immutable, serialisable description of one action the lottery UI asks for, tagged with an
 * activity id and a generation number. Both package-private constructors mark a request as
 * handled, and none() builds the only unhandled form. OPEN_PASSPHRASE requests also carry a
 * passphrase input state built from the action value.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import java.io.Serializable;

public final class LotteryActionRequest implements Serializable {

    public enum Type {
        NONE,
        LOGIN,
        REFRESH,
        JOIN,
        FOLLOW,
        OPEN_PASSPHRASE,
        SEND_PASSPHRASE,
        OPEN_SHARE
    }

    private final Type type;
    private final String activityId;
    private final int generation;
    private final String actionValue;
    private final LotteryPassphraseInputState passphraseInputState;
    private final boolean handled;

    LotteryActionRequest(Type type, String activityId, int generation) {
        this(type, activityId, generation, null, true);
    }

    LotteryActionRequest(Type type, String activityId, int generation,
                         String actionValue) {
        this(type, activityId, generation, actionValue, true);
    }

    private LotteryActionRequest(Type type, String activityId, int generation,
                                 String actionValue, boolean handled) {
        this.type = type;
        this.activityId = activityId;
        this.generation = generation;
        this.actionValue = actionValue;
        // Only OPEN_PASSPHRASE gets an input state, built from actionValue with null becoming
        // empty content; for every other type getPassphraseInputState returns null.
        this.passphraseInputState = type == Type.OPEN_PASSPHRASE
                ? new LotteryPassphraseInputState(actionValue)
                : null;
        this.handled = handled;
    }

    /**
     * none and handledNone differ only in wasHandled, which is false for none and true for
     * handledNone.
     */
    static LotteryActionRequest none() {
        return new LotteryActionRequest(Type.NONE, null, 0, null, false);
    }

    static LotteryActionRequest handledNone() {
        return new LotteryActionRequest(Type.NONE, null, 0, null, true);
    }

    public Type getType() {
        return type;
    }

    public String getActivityId() {
        return activityId;
    }

    public int getGeneration() {
        return generation;
    }

    public String getActionValue() {
        return actionValue;
    }

    public LotteryPassphraseInputState getPassphraseInputState() {
        return passphraseInputState;
    }

    public boolean wasHandled() {
        return handled;
    }
}
