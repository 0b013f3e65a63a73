package com.fenvolin.lib.im.util.others;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Fits a file name into a text view's width by cutting out its middle, so the start and the
 * extension stay readable.
 */
public class BroadcastGate {

    /** The text unchanged when it fits, or when the width isn't known yet (0). */
    public static String ellipsizeToWidth(TextView textView, String text, int width) {
        if (textView == null || TextUtils.isEmpty(text) || width <= 0) {
            return text;
        }
        CharSequence fitted = TextUtils.ellipsize(text, textView.getPaint(), width, TextUtils.TruncateAt.MIDDLE);
        return fitted.toString();
    }
}
