/*
 * Backend contract for video preloading: start from a URL or Intent, clear cached entries, set
 * preload sizes, release preloaded players and expose a PreloadController.
 */
package com.jalnelix.android.lib.vdplayer;

import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.vdplayer.player.PreloadController;

public interface PreloadService {

    void preload(Context context, String url);

    void preloadWithIntent(Intent intent, Context context);

    void clearCache(Context context, String url);

    void clearAllCache(Context context);

    void setPreloadSize(long mBytes);

    void setIdlePreloadSize(long mBytes);

    void clearPreloadMediaPlayer();

    PreloadController getMediaPreload();
}
