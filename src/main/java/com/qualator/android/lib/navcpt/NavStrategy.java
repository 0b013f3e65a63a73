package com.qualator.android.lib.navcpt;

import android.app.Activity;

/**
 * How {@link NavCompact} handles a page marked with {@link NavAuth} while the user is logged
 * out: it asks {@link #isLoggedIn(Activity)}, and when false calls {@link #prepare(Activity)}
 * (typically to open the login page) and holds the navigation until login succeeds.
 */
public interface NavStrategy {

    /** Whether the user is logged in now. */
    boolean isLoggedIn(Activity activity);

    /** The held page is about to be finished; start the login flow here. */
    void prepare(Activity activity);
}
