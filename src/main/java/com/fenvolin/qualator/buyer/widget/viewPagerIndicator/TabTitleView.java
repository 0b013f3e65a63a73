package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import android.content.Context;

/**
 * A filter tab title of the follow page; its colour follows the swipe like any colour-blending title.
 */
public class TabTitleView extends ColorTransitionTitleView {

    public TabTitleView(Context context) {
        super(context);
    }
}
