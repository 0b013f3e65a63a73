/*
 * Empty LinearLayout subclass whose protected constructor lets only subclasses and same-package
 * code create it.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.widget.LinearLayout;

public class GuessYouLikeMoreView extends LinearLayout {

    protected GuessYouLikeMoreView(Context context) {
        super(context);
    }
}
