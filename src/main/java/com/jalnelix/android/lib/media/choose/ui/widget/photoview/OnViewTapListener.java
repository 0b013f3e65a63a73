package com.jalnelix.android.lib.media.choose.ui.widget.photoview;

import android.view.View;

/**
 * A single tap on the photo view, in view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
