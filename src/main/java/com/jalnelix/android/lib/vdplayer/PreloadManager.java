/*
 * Process-wide singleton facade for PreloadService. It forwards each call to a service installed
 * with setPreloadService, so callers can use it before or without a real implementation. Without a
 * service, every void call is a no-op and getMediaPreload returns null.
 */
package com.jalnelix.android.lib.vdplayer;

import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.vdplayer.player.PreloadController;

/**
 * 马甲类
 */
public class PreloadManager implements PreloadService {
    private PreloadService service = null;
    private static final String TAG = "PreloadImpl";
    public static PreloadManager getInstance() {
        return PreloadManagerHolder.instance;
    }

    /**
     * Package-private, so only code in this package can install the service. The last call wins,
     * and null disables forwarding.
     */
    void setPreloadService(PreloadService service){
        this.service = service;
    }


    @Override
    public void preload(Context context, String url) {
        if(service != null){
            service.preload(context, url);
        }
    }

    @Override
    public void preloadWithIntent(Intent intent, Context context) {
        if(service != null){
            service.preloadWithIntent(intent, context);
        }
    }

    @Override
    public void clearCache(Context context, String url) {
        if(service != null){
            service.clearCache(context, url);
        }
    }

    @Override
    public void clearAllCache(Context context) {
        if(service != null){
            service.clearAllCache(context);
        }
    }

    @Override
    public void setPreloadSize(long mBytes) {
        if(service != null){
            service.setPreloadSize(mBytes);
        }
    }

    @Override
    public void setIdlePreloadSize(long mBytes) {
        if(service != null){
            service.setIdlePreloadSize(mBytes);
        }
    }

    @Override
    public void clearPreloadMediaPlayer() {
        if(service != null){
            service.clearPreloadMediaPlayer();
        }
    }

    /**
     * The returned PreloadController matches the type MediaPlayerPreloadImpl.setMediaPreload
     * accepts as its delegate.
     */
    @Override
    public PreloadController getMediaPreload() {
        if(service != null){
            return service.getMediaPreload();
        }else{
            return null;
        }
    }

    /**
     * The instance is created when this holder class is first loaded, which the JVM does once, on
     * the first getInstance call.
     */
    static class PreloadManagerHolder {
        static PreloadManager instance = new PreloadManager();
    }
}
