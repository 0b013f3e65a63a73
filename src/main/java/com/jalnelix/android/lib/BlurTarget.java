package com.jalnelix.android.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container whose content {@link BlurView}s show blurred. Put the content to blur inside it
 * and pass it to {@link BlurView#setBlurTarget(BlurTarget)}; the blur views themselves must not
 * be inside it.
 */
public class BlurTarget extends FrameLayout {

    public BlurTarget(Context context) {
        super(context);
    }

    public BlurTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurTarget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
