package com.fenvolin.qualator.buyer.view.feed;

import android.widget.LinearLayout;

public class GuessYouLikeMoreView extends LinearLayout {

    /**
     * Protected, so only subclasses or this package can create it.
     */
    protected GuessYouLikeMoreView() {
        super(null);
    }
}
