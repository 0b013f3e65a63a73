package com.fenvolin.qualator.buyer.application;

import android.content.Context;

/**
 * Tells whether this is a new user: one who has not yet agreed to the privacy policy.
 */
public final class NewUserChecker {
    private static volatile NewUserChecker sInstance;

    private NewUserChecker(Context context) {
        PrivacyStatus.getInstance().init(context);
    }

    public static NewUserChecker getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NewUserChecker.class) {
                if (sInstance == null) {
                    sInstance = new NewUserChecker(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isNewUser() {
        return PrivacyStatus.getInstance().isNewUser();
    }
}
