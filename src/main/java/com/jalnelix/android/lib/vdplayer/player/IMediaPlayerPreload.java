/*
 * Extends PreloadController with preloading a player for a Uri under a source key, looking it up
 * by that key, and clearing one or all.
 */
package com.jalnelix.android.lib.vdplayer.player;

import android.content.Context;

public interface IMediaPlayerPreload extends PreloadController {

    void preload(String sourceKey , String uri , Context context);

    PreloadMediaPlayer getPreloadMediaPlayer(String sourceKey);

    void clearAllMediaPlayer();

    void clearMediaPlayer(String sourceKey);
}
