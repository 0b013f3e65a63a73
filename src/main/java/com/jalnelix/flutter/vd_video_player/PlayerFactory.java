/*
 * Creates an IMediaPlayer for a given Android Context.
 */
package com.jalnelix.flutter.vd_video_player;

import android.content.Context;

import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;

public interface PlayerFactory {
   IMediaPlayer createPlayer(Context context);
}
