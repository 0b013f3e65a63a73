/*
 * Feed child card that only shows an error-hint layout. BaseFeedView inflates the layout returned
 * by getLayoutRes, and no views are bound or looked up.
 */
package com.jalnelix.android.wdb.homepage.view.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.homepage.R;

/**
 * Feed卡片-子卡-错误提示
 *
 */
public class FeedChildErrorView extends BaseFeedView {

    public FeedChildErrorView(Context context) {
        super(context);
    }

    public FeedChildErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedChildErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int getLayoutRes() {
        return R.layout.wdb_homepage_child_error;
    }

    @Override
    void initViews() {

    }
}
