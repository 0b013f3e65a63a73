package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

/**
 * Tells where the APK holding a native library is, when the library must be loaded from it.
 */
public interface ThorApkProvider {
    String apkPath(Context context, String apkPath, String path);
}
