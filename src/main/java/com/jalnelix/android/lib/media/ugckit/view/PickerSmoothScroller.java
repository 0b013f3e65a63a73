package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Scrolls a picker so that the target item ends in the middle of the list. A scroll the user
 * expects runs at the normal speed; any other at the speed factor (milliseconds per inch, lower
 * is faster).
 */
public class PickerSmoothScroller extends LinearSmoothScroller {
    private final boolean fromUser;
    private float speedFactor = 100f;

    public PickerSmoothScroller(Context context, boolean expectScrollFromUser) {
        super(context);
        this.fromUser = expectScrollFromUser;
    }

    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        if (fromUser) {
            return super.calculateSpeedPerPixel(displayMetrics);
        }
        return speedFactor / displayMetrics.densityDpi;
    }
}
