/*
 * Decides whether a live WDMsg is a gift message this code handles: null is rejected, messages
 * flagged for old apps always pass, and every other message needs a non-zero compat type that
 * PurpleVGiftMessage accepts.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;

/**
 * Checks whether a live message is a compatible gift message.
 */
public final class PurpleVGiftMsgFilter {

    private PurpleVGiftMsgFilter() {
    }

    public static boolean isCompatible(WDMsg msg) {
        if (msg == null) {
            return false;
        }
        if (msg.isToOldApp()) {
            return true;
        }
        int type = msg.getCompatMsgType();
        return type != 0 && PurpleVGiftMessage.isVGiftMessageType(type);
    }
}
