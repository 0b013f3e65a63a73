/*
 * The contract NavCompactCallbacks uses to ask about authorization and to report its absence.
 */
package com.qualator.android.lib.navcpt;

import android.app.Activity;

public interface IAuthReferee {
    void onUnauthorized(Activity activity);

    boolean isAuthorized(Activity activity);
}
