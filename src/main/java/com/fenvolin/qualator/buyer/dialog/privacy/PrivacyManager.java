package com.fenvolin.qualator.buyer.dialog.privacy;

import com.fenvolin.qualator.buyer.dialog.DialogStateHolder;
import com.fenvolin.qualator.buyer.dialog.PrivacyDialog;

/**
 * Hands the app's answer to the privacy dialog: the dialog's confirm is the user agreeing, its cancel
 * (in browser mode) the user refusing.
 */
public final class PrivacyManager {

    public static final PrivacyManager INSTANCE = new PrivacyManager();

    private PrivacyManager() {
    }

    /** The listener the next privacy dialog reports to; null clears it. */
    public void setPrivacyListener(final PrivacyDialog.PrivacyListener listener) {
        if (listener == null) {
            DialogStateHolder.DialogState.INSTANCE.setListener(null);
            return;
        }
        DialogStateHolder.DialogState.INSTANCE.setListener(new PrivacyDialog.PrivacyActionListener() {
            @Override
            public void onConfirm() {
                listener.onAgree();
            }

            @Override
            public void onCancel() {
                listener.onDisagree();
            }
        });
    }
}
