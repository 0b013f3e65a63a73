package com.jalnelix.android.lib.video.base.util;

import android.content.Context;

import com.jalnelix.android.lib.client.core.ApplicationCompat;

import java.io.File;

/**
 * The folder the video pages write their temporary output to (the app's cache, external when
 * mounted).
 */
public class CacheUtils {

    public static String getCacheDir() {
        Context context = ApplicationCompat.getApplicationContext();
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cache, "video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
