package com.jalnelix.android.lib.adaptee;

import android.content.Context;
import android.os.Bundle;

/**
 * The user's login as the network layer needs it: state, ids, tokens, and starting a login or
 * a logout.
 */
public interface Login {
    boolean login(Context context, Bundle extras);

    boolean logout(Context context, Bundle extras);

    boolean isLogin(Context context);

    /** Refreshes the login silently; false when the user has to log in again. */
    boolean autoRefresh(Context context);

    String getUID(Context context);

    String getShopID(Context context);

    String getSUID(Context context);

    String getDUID(Context context);

    String getUSS(Context context);

    String getAccessToken(Context context);

    String getRefreshToken(Context context);

    boolean refreshToken(Context context);
}
