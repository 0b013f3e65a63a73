/*
 * Holds a player created ahead of playback together with a flag saying whether it came from
 * preloading, which stays false until setFromPreload is called.
 */
package com.jalnelix.android.lib.vdplayer.player;

/**
 * 预加载时包装的播放器
 */
public final class PreloadMediaPlayer {
    // 播放url
    private String url = null;
    // 播放器实例
    private IMediaPlayer mediaPlayer = null;
    // 是否使用预加载
    private boolean fromPreload = false;

    /**
     * The player is stored as given, with no null check.
     */
    public PreloadMediaPlayer(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setFromPreload(boolean fromPreload) {
        this.fromPreload = fromPreload;
    }

    public boolean isFromPreload() {
        return this.fromPreload;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
