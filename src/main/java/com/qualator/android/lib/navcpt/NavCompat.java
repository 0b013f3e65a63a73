package com.qualator.android.lib.navcpt;

import android.app.Activity;
import android.app.Application;

/**
 * Installs the login-gated navigation ({@link NavCompact}) with a {@link LoginChecker}: pages
 * marked with {@link NavAuth} opened while logged out are held, the login page is shown, and the
 * page opens after login.
 */
public final class NavCompat {

    private NavCompat() {
    }

    public static boolean init(Application application, final LoginChecker checker) {
        if (checker == null) {
            return NavCompact.install(application, null);
        }
        return NavCompact.install(application, new NavStrategy() {
            @Override
            public boolean isLoggedIn(Activity activity) {
                return checker.isLogin(activity);
            }

            @Override
            public void prepare(Activity activity) {
                checker.goLogin(activity);
            }
        });
    }
}
