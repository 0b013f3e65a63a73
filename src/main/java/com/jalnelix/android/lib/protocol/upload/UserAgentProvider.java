package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.os.Build;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

/**
 * The user agent uploads are sent with: the gateway client's when it is set up, else one naming
 * the platform and the app.
 */
final class UserAgentProvider {
    private UserAgentProvider() {
    }

    static String getUserAgent(Context context) {
        try {
            if (ThorManager.getInstance().getContext() != null) {
                return ThorManager.getInstance().getUserAgent();
            }
        } catch (Throwable ignore) {
        }
        String app = context != null ? context.getPackageName() : "unknown";
        return "Android/" + Build.VERSION.RELEASE + " " + app + " WDUpload";
    }
}
