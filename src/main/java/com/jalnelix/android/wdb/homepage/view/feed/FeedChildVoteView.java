/*
 * Shows the vote from a forwarded feed as a title plus an option list, and turns any tap on it
 * into a click event and a deep link to the feed detail. bind stores the forwarded bean and the
 * outer feed id used by the event, while bindVote fills the views and installs the listeners.
 * FeedForwardView calls bindVote first and bind right after it. Both must have run before a tap
 * for the event to carry its full set of parameters.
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
import com.jalnelix.android.wdb.homepage.view.vote.VoteView;
import com.jalnelix.android.wdb.homepage.view.vote.VoteItemListener;

import java.util.Map;

/**
 * 帖子--转发子卡片（投票）
 */
public class FeedChildVoteView extends BaseFeedView {

    private TextView titleText;

    private VoteView voteView;
    /**
     * Forwarded feed bean and outer feed id, set in bind. The bean decides whether the event
     * carries card, circle, vote and item fields.
     */
    private PersonalCommonFeedBean feedBean;
    private String feedId;

    public FeedChildVoteView(Context context) {
        super(context);
    }

    public FeedChildVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedChildVoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    int getLayoutRes() {
        return R.layout.wdb_homepage_child_feed_vote;
    }

    @Override
    void initViews() {
        titleText = rootView.findViewById(R.id.tv_child_vote_title);
        voteView = rootView.findViewById(R.id.child_vote_view);
    }

    public void bind(PersonalCommonFeedBean personalCommonFeedBean, String feedId) {
        feedBean = personalCommonFeedBean;
        this.feedId = feedId;
    }

    /**
     * 投票数据
     */
    public void bindVote(final PersonalCommonFeedBean.VoteInfo voteInfo, final String feedId, final String authorId) {
        titleText.setText(voteInfo.name);
        // Only the first of the user's own choices is preselected; if the list is null or empty,
        // nothing is preselected.
        if (voteInfo.myVoteJoinList != null && voteInfo.myVoteJoinList.size() > 0) {
            voteView.setSelectId(voteInfo.myVoteJoinList.get(0));
        }
        voteView.setJoinList(voteInfo.joinList);
        voteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedDetail(feedId, authorId);
            }
        });
        // Item taps go to the same detail page as taps on the whole view, and return false to the
        // vote view.
        voteView.setVoteListener(new VoteItemListener() {
            @Override
            public boolean onItemClick(View v, int position, boolean selected) {
                openFeedDetail(feedId, authorId);
                return false;
            }
        });
    }

    private void openFeedDetail(String feedId, String authorId) {
        // The arguments come from bindVote's closure. If either is empty, neither the event nor
        // the navigation happens.
        if (TextUtils.isEmpty(feedId) || TextUtils.isEmpty(authorId)) {
            return;
        }
        Map<String, Object> params = new NullMap<>();
        // The event's feedId comes from the field set in bind, whereas the deep link uses the
        // feedId argument.
        params.put("feedId", this.feedId);
        params.put("authorId", authorId);
        if (feedBean != null) {
            params.put("cardType", 1051);
            params.put("forwardFeedId", feedBean.feedId);
            params.put("circleId", String.valueOf(feedBean.circleId));
            if (feedBean.voteInfo != null) {
                params.put("voteId", String.valueOf(feedBean.voteInfo.id));
            }
            // isItem is '1' when the forwarded feed lists at least one item, and '0' otherwise.
            if (feedBean.itemList != null && feedBean.itemList.size() > 0) {
                params.put("isItem", "1");
            } else {
                params.put("isItem", "0");
            }
        }
        WDUT.trackClickEvent("waterfall_card", params);
        StringBuffer sb = new StringBuffer();
        sb.append("weidianbuyer://wdb/feed_detail?");
        sb.append("feedId=").append(feedId).append("&authorId=").append(authorId);
        Nav.from(AppUtil.getAppContext()).toUri(sb.toString());
    }
}
