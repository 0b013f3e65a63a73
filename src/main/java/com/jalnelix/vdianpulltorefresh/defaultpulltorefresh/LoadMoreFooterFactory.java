package com.jalnelix.vdianpulltorefresh.defaultpulltorefresh;

import android.content.Context;

/**
 * Makes the default load-more footer (spinner and hint, loading by itself at the list's end).
 */
public class LoadMoreFooterFactory {

    public LoadMoreFooter create(Context context) {
        return new DefaultLoadMoreFooter(context);
    }

    private static final class DefaultLoadMoreFooter extends DefaultPullToRefreshFooterView implements LoadMoreFooter {
        DefaultLoadMoreFooter(Context context) {
            super(context);
        }
    }
}
