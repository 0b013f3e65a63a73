package com.fenvolin.qualator.buyer.check;

import android.content.Intent;

/**
 * Checks a page's start intent before the page reads it: extras that can't be unparcelled (a
 * class the app doesn't know, a broken parcel from another app) make the intent invalid.
 */
public final class IntentChecker {

    private IntentChecker() {
    }

    public static boolean isValid(Intent intent) {
        if (intent == null) {
            return true;
        }
        try {
            // hasExtra unparcels the whole bundle, so a bad extra shows here and not later in the page
            intent.hasExtra("");
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
