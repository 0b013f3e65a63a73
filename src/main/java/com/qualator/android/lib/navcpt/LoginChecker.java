package com.qualator.android.lib.navcpt;

import android.app.Activity;

/**
 * The app's login state and login page, for {@link NavCompat}.
 */
public interface LoginChecker {

    boolean isLogin(Activity activity);

    /** Opens the login page; the held navigation continues once the user is logged in. */
    void goLogin(Activity targetActivity);
}
