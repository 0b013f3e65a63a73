/*
 * Restyles the pull-to-refresh library's default load-more footer for search lists: a transparent
 * background, a fixed 36dp height, and 13sp grey text on the load_more label.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadMoreFooterView;

public class SearchLoadMoreFootView extends DefaultLoadMoreFooterView {
    private TextView mLoadMoreView;

    public SearchLoadMoreFootView(Context context) {
        super(context);
    }

    public SearchLoadMoreFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchLoadMoreFootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * 处理加载更多的UI
     *
     * @param loadMoreView 加载更多
     */
    @Override
    protected void handChangeUi(View loadMoreView) {
        // Base setup runs first so the overrides below replace its styling.
        super.handChangeUi(loadMoreView);
        // An alpha of 00 makes the footer background fully transparent.
        loadMoreView.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        // Replaces any existing params with full-width RelativeLayout params whose height is 36dp,
        // converted with the application context.
        loadMoreView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(Globals.getApplication(), 36)));

        // The footer layout must contain a TextView with the id load_more.
        mLoadMoreView = loadMoreView.findViewById(R.id.load_more);
        mLoadMoreView.setTextSize(13);
        mLoadMoreView.setTextColor(Color.parseColor("#898989"));
    }

}
