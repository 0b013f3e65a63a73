package com.jalnelix.android.lib.video.tx.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.video.base.VideoCoreBuilder;
import com.jalnelix.android.lib.video.tx.gallery.TxVideoEditChooseActivity;

import framework.video.VideoCoreRouteProvider;

/**
 * Opens the pages of the Tencent video core. A builder passed with a call holds for that page
 * only (the page builder); without one the core builder set at init is used.
 */
public class TxVideoCoreRouteProvider implements VideoCoreRouteProvider {

    @Override
    public void startRecordVideo(Activity activity, int requestCode) {
        throw new UnsupportedOperationException("the Tencent video core has no record page");
    }

    @Override
    public void startRecordVideo(Activity activity, int requestCode, VideoCoreBuilder builder) {
        TxVideoConfig.getInstance().setPageBuilder(builder);
        startRecordVideo(activity, requestCode);
    }

    @Override
    public void startGallerySelectVideo(Activity activity, int requestCode) {
        activity.startActivityForResult(buildGalleryIntent(activity), requestCode);
    }

    @Override
    public void startGallerySelectVideo(Activity activity, int requestCode, VideoCoreBuilder builder) {
        TxVideoConfig.getInstance().setPageBuilder(builder);
        startGallerySelectVideo(activity, requestCode);
    }

    @Override
    public Intent buildGalleryIntent(Context context) {
        return new Intent(context, TxVideoEditChooseActivity.class);
    }
}
