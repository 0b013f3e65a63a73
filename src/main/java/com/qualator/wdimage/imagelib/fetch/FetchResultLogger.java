package com.qualator.wdimage.imagelib.fetch;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.qualator.wdimage.imagelib.util.DebugLog;
import com.qualator.wdimage.imagelib.util.ImageUtTracker;

/**
 * Listener added to a view's controller that records how its image load ended: a success or a
 * failure, with the requested and the formatted URL.
 */
public class FetchResultLogger extends BaseControllerListener<Object> {

    private static final String TAG = "FetchResultLogger";

    private final View view;
    private final Uri imgUri;
    private final Uri formatUri;
    private long submitTime;

    public FetchResultLogger(View view, Uri imgUri, Uri formatUri) {
        this.view = view;
        this.imgUri = imgUri;
        this.formatUri = formatUri;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        submitTime = System.currentTimeMillis();
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        long cost = submitTime == 0 ? 0 : System.currentTimeMillis() - submitTime;
        DebugLog.logInfo(TAG, "loaded " + formatUri + " in " + cost + "ms, view " + describe());
        ImageUtTracker.commitSuccessEvent(String.valueOf(cost), describe(), str(imgUri), str(formatUri), "");
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        String message = throwable == null ? "" : String.valueOf(throwable.getMessage());
        DebugLog.logError(TAG, "failed " + formatUri + ": " + message);
        ImageUtTracker.commitFailEvent(str(imgUri), str(formatUri), "", message);
    }

    private String describe() {
        return view == null ? "" : view.getWidth() + "x" + view.getHeight();
    }

    private static String str(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
