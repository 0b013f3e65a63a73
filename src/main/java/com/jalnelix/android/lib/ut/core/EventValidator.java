package com.jalnelix.android.lib.ut.core;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

/**
 * Whether a custom event or trace can be logged: it needs an event id and the page it happened on.
 */
public final class EventValidator {

    private EventValidator() {
    }

    public static boolean isValid(UTEventInfo info) {
        return info != null && info.eventId > 0 && !TextUtils.isEmpty(info.page);
    }

    public static boolean isValid(TraceInfo info) {
        return info != null && info.eventId > 0 && !TextUtils.isEmpty(info.page);
    }
}
