// Stand-in for MediaPipe (com.google.mediapipe): the native asset manager is not there, so this only reports that the assets are reachable through the context.
package com.google.mediapipe.framework;

import android.content.Context;

public final class AndroidAssetUtil {
    private AndroidAssetUtil() {
    }

    public static boolean initializeNativeAssetManager(Context context) {
        return context.getAssets() != null;
    }
}
