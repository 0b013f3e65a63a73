package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

/**
 * What the upload needs from the app: the environment (1 daily, 2 pre-release, 3 online), debug
 * mode, and the signed-in user with its device id and token.
 */
public interface UploadProvider {
    int env(Context context);

    boolean isDebug(Context context);

    boolean isLogin(Context context);

    String getUserId(Context context);

    String getDUID(Context context);

    String getToken(Context context);

    boolean autoRefresh(Context context);

    boolean refreshToken(Context context);
}
