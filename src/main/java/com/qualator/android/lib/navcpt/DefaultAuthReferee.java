/*
 * Referee that reports every activity as unauthorized and does nothing when told so.
 */
package com.qualator.android.lib.navcpt;

import android.app.Activity;

public class DefaultAuthReferee implements IAuthReferee {
    @Override
    public void onUnauthorized(Activity activity) {
    }

    @Override
    public boolean isAuthorized(Activity activity) {
        return false;
    }
}
