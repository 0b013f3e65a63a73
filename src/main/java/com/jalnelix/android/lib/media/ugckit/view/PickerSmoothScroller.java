package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Scrolls a picker so that the target item ends in the middle of the list. The factor is the
 * time per inch in milliseconds (lower is faster): a scroll the user expects starts at the list's
 * usual 25, any other at a calmer 100; setSpeedFactor and setDurationFactor change it.
 */
public class PickerSmoothScroller extends LinearSmoothScroller {
    private float speedFactor;

    public PickerSmoothScroller(Context context, boolean expectScrollFromUser) {
        super(context);
        this.speedFactor = expectScrollFromUser ? 25f : 100f;
    }

    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    public void setDurationFactor(float durationFactor) {
        this.speedFactor = durationFactor;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return speedFactor / displayMetrics.densityDpi;
    }
}
