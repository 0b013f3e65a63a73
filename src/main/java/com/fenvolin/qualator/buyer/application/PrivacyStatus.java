package com.fenvolin.qualator.buyer.application;

import android.content.Context;

/**
 * The user's privacy-agreement state, read from PrivacyDialogState. A user who has not agreed yet
 * (the agreement dialog is still due) counts as new.
 */
public final class PrivacyStatus {
    private static final PrivacyStatus INSTANCE = new PrivacyStatus();

    private PrivacyStatus() {
    }

    public static PrivacyStatus getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        PrivacyDialogState.getInstance().attachContext(context);
    }

    public boolean isAccepted() {
        return !PrivacyDialogState.getInstance().shouldShowPrivacyDialog();
    }

    public boolean isNewUser() {
        return !isAccepted();
    }
}
