package com.jalnelix.android.wdb.homepage.util;

import android.graphics.drawable.Drawable;

import com.jalnelix.android.wdb.homepage.widget.CenteredImageSpan;

/**
 * The praise icon put before a text, centred on the text line.
 */
public class PraiseIconSpan extends CenteredImageSpan {

    public PraiseIconSpan(Drawable drawable) {
        super(drawable);
    }
}
