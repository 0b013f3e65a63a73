/*
 * Bottom strip of a feed card. It switches between a plain spacer and a link to the author's feed
 * list, according to a FeedBottomState given through setFeed. applyState sets the visibility of
 * the spacer, the in-list comment view, the link and the space beside the link, and it records the
 * state that isCommentMode reads. A click on the link reads the feed stored by setFeed, logs a
 * tracking event and opens the author's feed list by author id.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * feed卡片底部布局
 */
public class FeedCardBottomLayout extends LinearLayout{

    private View spaceView;
    private View commentSpaceView;
    private View toShopFeedView;
    private FeedCommentInListView commentInListView;

    /**
     * Feed from the last non-null setFeed. The link click reads it, and passing a null feed to
     * setFeed leaves it unchanged.
     */
    private BaseFollowCardFeedBean feedBean;

    /**
     * FeedBottomLayout所处的状态
     */
    private FeedBottomState state;

    /**
     * FeedBottomLayout包含的状态的枚举
     */
    public enum FeedBottomState{
        /**
         * The states come in pairs that share a layout: SPACE and COMMENT show only the spacer,
         * while TO_SHOP_FEED and COMMENT_SHOP_FEED show the link and its space. Within each pair,
         * only the answer from isCommentMode differs.
         */
        SPACE, COMMENT, TO_SHOP_FEED, COMMENT_SHOP_FEED
    }

    public FeedCardBottomLayout(Context context) {
        super(context);
        initViews();
    }

    public FeedCardBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedCardBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_feed_bottom_layout, this);
        setOrientation(VERTICAL);
        spaceView = findViewById(R.id.space_view);
        commentInListView = findViewById(R.id.ll_comment_in_feed);
        commentSpaceView = findViewById(R.id.comment_space_view);
        toShopFeedView = findViewById(R.id.to_shop_feed);
        toShopFeedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click that comes before any feed has been set.
                if (feedBean == null) {
                    return;
                }
                // The cast requires the stored feed to be a BaseFeedBean at runtime.
                WDUT.commitClickEvent("feedcard_morefeed", FeedTrackParams.buildFeedParams((BaseFeedBean) feedBean));
                Map<String, String> toShopParams = new HashMap<String, String>();
                // authorInfo must be non-null, and its authorId is sent as user_id.
                toShopParams.put("user_id", feedBean.authorInfo.authorId);
                WDBRoute.personFeedList(getContext(), toShopParams);
            }
        });
    }

    /**
     * applyState sets this view to GONE in every state, so each later setFeed hides it again.
     */
    public FeedCommentInListView getFeedCommentInListView(){
        return commentInListView;
    }

    /**
     * 外部调用设置feed
     */
    public void setFeed(BaseFollowCardFeedBean feed, FeedBottomState bottomState){
        // A null feed falls back to SPACE and keeps the old feedBean.
        if(feed == null){
            applyState(FeedBottomState.SPACE);
            return;
        }
        this.feedBean = feed;
        applyState(bottomState);
    }

    public boolean isCommentMode() {
        // state stays null until the first non-null state is applied, and until then this returns
        // false.
        return state == FeedBottomState.COMMENT || state == FeedBottomState.COMMENT_SHOP_FEED;
    }

    /**
     * 切换此Layout的状态
     */
    private void applyState(FeedBottomState bottomState){
        // A null state changes nothing, not even the stored state, so isCommentMode keeps its
        // previous answer.
        if(bottomState == null){
            return;
        }

        switch (bottomState){
            case SPACE:
            case COMMENT:
                spaceView.setVisibility(VISIBLE);
                commentInListView.setVisibility(GONE);
                toShopFeedView.setVisibility(GONE);

                commentSpaceView.setVisibility(GONE);
                break;
            case TO_SHOP_FEED:
            case COMMENT_SHOP_FEED:
                spaceView.setVisibility(GONE);
                commentInListView.setVisibility(GONE);
                toShopFeedView.setVisibility(VISIBLE);

                commentSpaceView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }

        this.state = bottomState;
    }
}
