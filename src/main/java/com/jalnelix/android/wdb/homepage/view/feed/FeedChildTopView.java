/*
 * Feed child card that shows a user's avatar and a title line. bindData loads the picture through
 * WdImageView and sets the title. Each value is applied only when it is non-empty, so a null or
 * empty argument leaves whatever the view already showed.
 */
package com.jalnelix.android.wdb.homepage.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Feed卡片-子卡-用户信息卡
 *
 */

public class FeedChildTopView extends BaseFeedView {
    private WdImageView iconView;
    private TextView titleView;


    public FeedChildTopView(Context context) {
        super(context);
    }

    public FeedChildTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedChildTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int getLayoutRes() {
        return R.layout.wdb_homepage_child_feed_top_user;
    }

    @Override
    void initViews() {
        iconView = rootView.findViewById(R.id.iv_child_user_icon);
        titleView = rootView.findViewById(R.id.tv_child_user_title);
    }

    /**
     * Must be called after initViews has found the two views.
     */
    public void bindData(String picUrl, String title) {
        if (!TextUtils.isEmpty(title)) {
            // An empty title keeps the previous text instead of clearing it.
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(picUrl)) {
            // An empty URL skips loading, so the current image stays.
            iconView.load(picUrl);
        }
    }


}
