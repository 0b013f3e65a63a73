/*
 * Keeps one shared instance that stores the application context, loads codec information when set
 * up, and remembers whether the app is debuggable.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.jalnelix.android.lib.configmap.ConfigMap;

import framework.codec.CodecUtils;

public class MediaKit {

    private static Context context;
    private static volatile MediaKit instance;
    private static volatile Boolean debuggable;

    private MediaKit() {

    }

    public static MediaKit getInstance() {
        if (instance == null) {
            synchronized (MediaKit.class) {
                if (instance == null) {
                    instance = new MediaKit();
                }
            }
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A null context leaves any earlier context in place. Codec loading is skipped when the
     * default ConfigMap reports a fast app.
     */
    public void init(Context context) {
        if (context != null) {
            MediaKit.context = context.getApplicationContext();
        }
        if (ConfigMap.getDefault().isFastApp()) {
            return;
        }
        CodecUtils.loadCodecInfos();
    }

    public static boolean isDebuggable() {
        if (debuggable != null) {
            return debuggable;
        }
        // False is returned here without caching, so a call made after init can still read and
        // cache the real flag.
        if (context == null) {
            return false;
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            return false;
        }
        // Once cached, the flag stays fixed even if the context later changes.
        debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable;
    }
}
