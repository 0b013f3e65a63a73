package com.fenvolin.qualator.buyer.widget.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the pull-to-zoom lists: tells its listener how far the picture is pulled and when it is
 * let go.
 */
public abstract class PullToZoomBase extends FrameLayout {
    /** Told of each pull (the pull distance, negative downwards) and of the release. */
    public interface OnPullZoomListener {
        void onPullZooming(int pullDistance);

        void onPullZoomEnd();
    }

    protected OnPullZoomListener pullListener;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        pullListener = listener;
    }
}
