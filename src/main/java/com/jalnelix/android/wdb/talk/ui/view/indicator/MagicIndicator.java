package com.jalnelix.android.wdb.talk.ui.view.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the talk emotion panel; it hosts a CommonNavigator like the homepage one.
 */
public class MagicIndicator extends com.jalnelix.android.wdb.homepage.widget.MagicIndicator {

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
