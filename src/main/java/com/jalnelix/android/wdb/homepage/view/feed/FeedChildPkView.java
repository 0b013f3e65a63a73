/*
 * Feed child card for a PK: a title plus a left and a right option. setFeedInfo stores the parent
 * feed context, and bindData sets the three texts and a click handler on the whole card. A click
 * reports a "waterfall_card" event and opens the target feed's detail page through an app deep
 * link. setFeedInfo values are read only when the card is clicked, so they only need to be set
 * before the click.
 */
package com.jalnelix.android.wdb.homepage.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;

import java.util.Map;

/**
 * Feed卡片-子卡-PK卡
 *
 */

public class FeedChildPkView extends BaseFeedView {

    private TextView titleView;
    private TextView leftView;
    private TextView rightView;
    /**
     * Feed id reported in tracking; the page opened comes from bindData's targetFeedId instead.
     */
    private String feedId;
    private PersonalCommonFeedBean feedBean;

    public FeedChildPkView(Context context) {
        super(context);
    }

    public FeedChildPkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedChildPkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int getLayoutRes() {
        return R.layout.wdb_homepage_child_feed_pk;
    }

    @Override
    void initViews() {
        titleView = rootView.findViewById(R.id.tv_child_pk_title);
        leftView = rootView.findViewById(R.id.tv_child_pk_left);
        rightView = rootView.findViewById(R.id.tv_child_pk_right);
    }


    /**
     * Stores context for click tracking; with a null bean, only feedId and authorId are reported.
     */
    public void setFeedInfo(PersonalCommonFeedBean bean, String feedId) {
        this.feedBean = bean;
        this.feedId = feedId;
    }

    public void bindData(String title, String leftPk, String rightPk, final String targetFeedId, final String authorId) {
        titleView.setText(title);
        leftView.setText(leftPk);
        rightView.setText(rightPk);
        // The listener is replaced on each bind, so a reused view always navigates to the latest
        // target.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a target feed id and an author id the click does nothing, not even
                // tracking.
                if (!TextUtils.isEmpty(targetFeedId) && !TextUtils.isEmpty(authorId)) {
                    Map<String, Object> params = new NullMap<>();
                    params.put("feedId", feedId);
                    params.put("authorId", authorId);
                    if (feedBean != null) {
                        // The extra fields are added only when a bean was set through setFeedInfo.
                        params.put("cardType", 1051);
                        params.put("forwardFeedId", feedBean.feedId);
                        params.put("circleId", String.valueOf(feedBean.circleId));
                        if (feedBean.voteInfo != null) {
                            params.put("voteId", String.valueOf(feedBean.voteInfo.id));
                        }
                        // isItem is "1" when the feed has at least one item, otherwise "0".
                        if (feedBean.itemList != null && feedBean.itemList.size() > 0) {
                            params.put("isItem", "1");
                        } else {
                            params.put("isItem", "0");
                        }
                    }
                    WDUT.trackClickEvent("waterfall_card", params);

                    StringBuffer url = new StringBuffer();
                    url.append("weidianbuyer://wdb/feed_detail?")
                            .append("feedId=")
                            .append(targetFeedId)
                            .append("&authorId=")
                            .append(authorId);
                    Nav.from(AppUtil.getAppContext()).toUri(url.toString());
                }
            }
        });
    }


}
