/*
 * Forwards requests to record a video, pick one from the gallery or build a gallery Intent to a
 * VideoCoreRouteProvider, which must first be registered through setVideoCoreRouteProvider on the
 * shared instance. Every forwarding method calls checkVideoRoute before delegating, so using the
 * helper without a provider throws a NullPointerException before any provider call.
 */
package com.jalnelix.android.lib.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import framework.video.VideoCoreRouteProvider;

/**
 * @description 视频编辑外部调用接口
 */
public class VideoRouteHelper {

    private VideoCoreRouteProvider videoCoreRouteProvider;
    private static VideoRouteHelper instance;

    private VideoRouteHelper() {
    }

    /**
     * Later calls return the same object, and the provider stored on it is the one that every
     * forwarding method uses.
     */
    public static VideoRouteHelper getInstance() {
        if (instance == null) {
            synchronized (VideoRouteHelper.class) {
                instance = new VideoRouteHelper();
            }
        }
        return instance;
    }

    public VideoCoreRouteProvider getVideoCoreRouteProvider() {
        return videoCoreRouteProvider;
    }

    public void setVideoCoreRouteProvider(VideoCoreRouteProvider videoCoreRouteProvider) {
        this.videoCoreRouteProvider = videoCoreRouteProvider;
    }

    public void startRecordVideo(Activity activity, int requestCode) {
        checkVideoRoute();
        videoCoreRouteProvider.startRecordVideo(activity, requestCode);
    }

    /**
     * The builder overloads hand the given VideoCoreBuilder to the provider; the other overloads
     * pass only the Activity and request code.
     */
    public void startRecordVideo(Activity activity, int requestCode, VideoCoreBuilder builder) {
        checkVideoRoute();
        videoCoreRouteProvider.startRecordVideo(activity, requestCode, builder);
    }

    public void startGallerySelectVideo(Activity activity, int requestCode) {
        checkVideoRoute();
        videoCoreRouteProvider.startGallerySelectVideo(activity, requestCode);
    }

    public void startGallerySelectVideo(Activity activity, int requestCode, VideoCoreBuilder builder) {
        checkVideoRoute();
        videoCoreRouteProvider.startGallerySelectVideo(activity, requestCode, builder);
    }

    public Intent buildGallerIntent(Context context) {
        checkVideoRoute();
        return videoCoreRouteProvider.buildGalleryIntent(context);
    }
    
    /**
     * Fails with a message naming the missing provider, so the error points at setup rather than
     * at the delegated call.
     */
    private void checkVideoRoute() {
        if (videoCoreRouteProvider == null) {
            throw new NullPointerException("VideoCoreRouteProvider can't be null");
        }
    }
}
