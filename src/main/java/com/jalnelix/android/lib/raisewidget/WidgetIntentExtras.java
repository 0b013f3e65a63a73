package com.jalnelix.android.lib.raisewidget;

import android.content.Intent;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;

/**
 * Where a request to pin the widget came from: carried by the pin's callback broadcast, which
 * reports the widget as placed from there.
 */
public class WidgetIntentExtras {

    private static final String EXTRA_PIN_FROM = "raise_widget_pin_from";

    private final String from;

    public WidgetIntentExtras(String from) {
        this.from = from;
    }

    void putExtras(Intent intent) {
        intent.putExtra(EXTRA_PIN_FROM, from);
    }

    /** Reports a widget placed by a pin request; other broadcasts carry no origin and are left alone. */
    static void handle(Intent intent) {
        String from = intent == null ? null : intent.getStringExtra(EXTRA_PIN_FROM);
        if (TextUtils.isEmpty(from)) {
            return;
        }
        intent.removeExtra(EXTRA_PIN_FROM);
        HashMap<String, Object> extras = new HashMap<>(1);
        extras.put("name", from);
        WDUT.trackClickEvent("widget_pinned", extras);
    }
}
