/*
 * Immutable passphrase content for an OPEN_PASSPHRASE request, with null stored as an empty
 * string.
 */
package com.jalnelix.android.wdb.melrelor.lottery;

import java.io.Serializable;

public final class LotteryPassphraseInputState implements Serializable {

    private final String content;

    LotteryPassphraseInputState(String content) {
        this.content = content == null ? "" : content;
    }

    public String getContent() {
        return content;
    }

    /**
     * All three capability flags are fixed at false: no reply target, not editable, and no
     * ordinary draft kept.
     */
    public boolean allowsReplyTarget() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    public boolean persistsOrdinaryDraft() {
        return false;
    }
}
