/*
 * A deprecated enum singleton whose every method forwards unchanged to PlayerViewManager.INSTANCE,
 * so code using either one sees the same current player view and position cache.
 */
package com.jalnelix.android.lib.vdplayer.widget;

import com.jalnelix.android.lib.vdplayer.view.PlayerView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @deprecated use {@link PlayerViewManager} to instead
 */
@Deprecated
public enum MediaManager {
    INSTANCE;


    public PlayerView getCurrPlayerView() {
        return PlayerViewManager.INSTANCE.getCurrPlayerView();
    }

    public void setCurreentPlayerView(PlayerView currentPlayerView) {
        PlayerViewManager.INSTANCE.setCurreentPlayerView(currentPlayerView);
    }

    public long getPositionCache(String key) {
        return PlayerViewManager.INSTANCE.getPositionCache(key);
    }

    public void setPositionCache(String key, long position) {
        PlayerViewManager.INSTANCE.setPositionCache(key, position);
    }

    public void removePositionCache(String key) {
        PlayerViewManager.INSTANCE.removePositionCache(key);
    }

    public void releaseMediaPLayer(IMediaPlayer player) {
        // Releasing a media player is likewise left entirely to PlayerViewManager.
        PlayerViewManager.INSTANCE.releaseMediaPLayer(player);
    }
}
