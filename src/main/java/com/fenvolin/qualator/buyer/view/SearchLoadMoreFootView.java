/*
 * Load-more footer that restyles the view passed to handChangeUi after the parent's handling: a
 * transparent background, full width at 36 dp high, and 13 sp grey text in its load_more view.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadMoreFooterView;

public class SearchLoadMoreFootView extends DefaultLoadMoreFooterView {
    private TextView loadMoreView;

    public SearchLoadMoreFootView(Context context) {
        super(context);
    }

    public SearchLoadMoreFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchLoadMoreFootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void handChangeUi(View view){
        // super runs first, so these settings come after, and win over, any the parent makes to
        // the same properties.
        super.handChangeUi(view);
        // The leading 00 is the alpha, so the background is fully transparent.
        view.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),36)));
        // The view passed in must contain R.id.load_more; otherwise findViewById returns null and
        // the next call throws.
        loadMoreView = view.findViewById(R.id.load_more);
        loadMoreView.setTextSize(13);
        loadMoreView.setTextColor(Color.parseColor("#898989"));
    }
}
