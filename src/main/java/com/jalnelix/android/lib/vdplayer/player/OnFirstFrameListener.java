/*
 * Declares a callback that receives the player reporting its first frame.
 */
package com.jalnelix.android.lib.vdplayer.player;

/**
 * 第一帧监听回调
 */
public interface OnFirstFrameListener {

    void onFirstFrame(IMediaPlayer iMediaPlayer);
}
