package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The app's toolbar under the name the buyer pages use, with the back button's action replaceable.
 */
public class WDToolbar extends com.jalnelix.android.wdb.business.ui.WDToolbar {

    public WDToolbar(Context context) {
        super(context);
    }

    public WDToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextView getTitleView() {
        return getTitleTextView();
    }

    /** What the back button does instead of going back. */
    public void setNavigationListener(View.OnClickListener listener) {
        int backId = getResources().getIdentifier("img_back", "id", getContext().getPackageName());
        View back = backId == 0 ? null : findViewById(backId);
        if (back != null) {
            back.setOnClickListener(listener);
        }
    }
}
