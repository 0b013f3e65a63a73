/*
 * A FrameLayout that only forwards each constructor's arguments to its superclass and adds no
 * behaviour of its own.
 */
package com.jalnelix.android.lib.media.image.ucrop.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SeekAngleLayout extends FrameLayout {
    public SeekAngleLayout(Context context) {
        super(context);
    }

    public SeekAngleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekAngleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initLayout() {
    }
}
