package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;

/**
 * The app's activity on top while the app is in the foreground (null in the background), for
 * the app state reported with gateway calls.
 */
final class TopActivityHolder {
    private static final TopActivityHolder INSTANCE = new TopActivityHolder();

    private TopActivityHolder() {
    }

    static TopActivityHolder getInstance() {
        return INSTANCE;
    }

    Activity getTopTask() {
        ThorLifecycleCompat compat = ThorLifecycleCompat.getInstance();
        return compat.isForeground() ? compat.getTopActivity() : null;
    }
}
