package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

/**
 * Gives the app version to report in the user agent; empty means the installed versionName.
 */
public interface ThorAppVersionHandler {
    String getAppVersion(Context context);
}
