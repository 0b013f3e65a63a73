package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

import java.util.Map;

/**
 * What the upload needs from the app: the environment (1 daily, 2 pre-release, 3 online), debug
 * mode, the signed-in user with its device id and token, sign-in and event reporting.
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

    /**
     * Starts the app's sign-in.
     */
    void login(Context context);

    /**
     * Reports an upload event with its values.
     */
    void track(String eventName, Map<String, String> params);

    /**
     * Reports an error met while preparing a file.
     */
    void report(Throwable throwable);
}
