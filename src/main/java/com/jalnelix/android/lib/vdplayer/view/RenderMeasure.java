package com.jalnelix.android.lib.vdplayer.view;

import android.view.View;

import com.jalnelix.android.lib.vdplayer.IVideoView;

/**
 * Measures a render view so that the video keeps its shape: it fits inside the space given, fills
 * it (cropping), or takes the space as it is, by the aspect setting of IVideoView.
 */
final class RenderMeasure {
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    private int aspectRatio = IVideoView.ASPECT_ORIGINAL;
    private int measuredWidth;
    private int measuredHeight;

    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    void setVideoRotation(int degree) {
        rotation = degree;
    }

    void setAspectRatio(int aspect) {
        aspectRatio = aspect;
    }

    void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        int vw = videoWidth;
        int vh = videoHeight;
        if (rotation == 90 || rotation == 270) {
            vw = videoHeight;
            vh = videoWidth;
        }
        if (vw > 0 && vh > 0 && aspectRatio != IVideoView.ASPECT_FIXED_SIZE) {
            float videoRatio = (float) vw / vh;
            if (aspectRatio == IVideoView.ASPECT_16_9) {
                videoRatio = 16f / 9f;
            } else if (aspectRatio == IVideoView.ASPECT_4_3) {
                videoRatio = 4f / 3f;
            }
            float viewRatio = (float) width / height;
            boolean wider = videoRatio > viewRatio;
            boolean fill = aspectRatio == IVideoView.ASPECT_FILL_PARENT;
            if (aspectRatio == IVideoView.ASPECT_FIT_WIDTH || (!fill && wider) || (fill && !wider)) {
                height = (int) (width / videoRatio);
            } else {
                width = (int) (height * videoRatio);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    int getMeasuredWidth() {
        return measuredWidth;
    }

    int getMeasuredHeight() {
        return measuredHeight;
    }
}
