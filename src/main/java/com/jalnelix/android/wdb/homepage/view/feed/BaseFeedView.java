package com.jalnelix.android.wdb.homepage.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A part of a profile feed card: it inflates its own layout into itself and looks up its views
 * once, at construction.
 */
public abstract class BaseFeedView extends FrameLayout {
    protected View rootView;

    public BaseFeedView(Context context) {
        this(context, null);
    }

    public BaseFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = View.inflate(context, getLayoutRes(), this);
        initViews();
    }

    abstract int getLayoutRes();

    abstract void initViews();
}
