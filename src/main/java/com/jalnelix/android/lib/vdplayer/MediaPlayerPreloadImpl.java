/*
 * Process-wide singleton, created through a holder class, that forwards every PreloadController
 * call to a delegate set with setMediaPreload. Until a delegate is set, the void calls do nothing
 * and getPreloadMediaPlayer returns null.
 */
package com.jalnelix.android.lib.vdplayer;

import android.content.Context;

import com.jalnelix.android.lib.vdplayer.player.PreloadController;
import com.jalnelix.android.lib.vdplayer.player.PreloadMediaPlayer;

public class MediaPlayerPreloadImpl implements PreloadController {
    private PreloadController mediaPreload = null;
    private static final String TAG = "MediaPreloadImpl";
    public static MediaPlayerPreloadImpl getInstance(){
        return MediaPlayerPreloadImplHolder.instance;
    }

    /**
     * Protected, so only this package or subclasses can install or replace the delegate. Passing
     * null turns every call back into a no-op.
     */
    protected void setMediaPreload(PreloadController mediaPreload){
        this.mediaPreload = mediaPreload;
    }

    @Override
    public void preload(String url, String from, Context context) {
        if(mediaPreload != null){
            mediaPreload.preload(url, from, context);
        }
    }


    @Override
    public PreloadMediaPlayer getPreloadMediaPlayer(String url) {
        if(mediaPreload != null){
           return mediaPreload.getPreloadMediaPlayer(url);
        }else{
            return null;
        }
    }

    @Override
    public void clearMediaPlayer(String url) {
        if(mediaPreload != null){
            mediaPreload.clearMediaPlayer(url);
        }
    }

    @Override
    public void clearAllMediaPlayer() {
        if(mediaPreload != null){
            mediaPreload.clearAllMediaPlayer();
        }
    }

    static class MediaPlayerPreloadImplHolder{
        static MediaPlayerPreloadImpl instance = new MediaPlayerPreloadImpl();
    }
}
