package com.qualator.android.lib.navcpt;

import android.app.Activity;

/**
 * The strategy used when none is installed: the user always counts as logged in, so no
 * navigation is ever held.
 */
public class DefaultNavStrategy implements NavStrategy {

    @Override
    public boolean isLoggedIn(Activity activity) {
        return true;
    }

    @Override
    public void prepare(Activity activity) {
    }
}
