/*
 * Contract for a cache of preloaded players keyed by URL: start with optional backup, fetch, drop
 * one, or drop all.
 */
package com.jalnelix.android.lib.vdplayer.player;

import android.content.Context;

public interface PreloadController {

    void preload(String url, String backupUrl, Context context);

    PreloadMediaPlayer getPreloadMediaPlayer(String url);

    void clearMediaPlayer(String url);

    void clearAllMediaPlayer();

}
