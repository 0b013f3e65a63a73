package com.fenvolin.qualator.buyer.util;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The window of the page now in front: each page hands its decor view over when it starts, so views
 * added above all pages (floating tips) know where to go.
 */
public class DecorViewUtil {

    private static WeakReference<View> current = new WeakReference<>(null);

    private DecorViewUtil() {
    }

    public static void attach(View decorView) {
        current = new WeakReference<>(decorView);
    }

    public static void init(View decorView) {
        attach(decorView);
    }

    /** The decor view of the page in front, or null once it is gone. */
    public static View getCurrent() {
        return current.get();
    }
}
