package com.fenvolin.qualator.buyer.application;

import android.app.Application;

import com.fenvolin.Globals;

/**
 * The app's privacy session: whether the agreement dialog is due, whether the user browses in
 * visitor mode until agreeing, and recording the agreement.
 */
public final class AppSession {
    private static final AppSession INSTANCE = new AppSession();

    private AppSession() {
    }

    public static AppSession getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the stored agreement state.
     */
    public void init() {
        PrivacyDialogState.getInstance().attachContext(Globals.getApplication());
        PrivacyDialogState.getInstance().loadPrivacyStates();
    }

    public boolean needShowPrivacy() {
        return PrivacyDialogState.getInstance().shouldShowPrivacyDialog();
    }

    /**
     * Until the user agrees, the app runs in visitor mode.
     */
    public boolean isVisitorMode() {
        return needShowPrivacy();
    }

    /**
     * Stores the agreement and lets the WebView data directory be set up.
     */
    public void markPrivacyAgreed() {
        PrivacyDialogState.getInstance().markPrivacyAgreed();
        Application application = Globals.getApplication();
        if (application != null) {
            WebViewCompat.setPrivacyAgreed(application, true);
        }
    }
}
