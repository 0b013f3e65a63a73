/*
 * Lays out a horizontal row of circular avatar image views for one FeedDetailRowTweetBean.
 * setTweetUser stores the row, then adds children or hides surplus ones so there are at least as
 * many avatars as users. addAvatarView builds each avatar with the default placeholder and a size
 * from resources. setExtraMargin affects only avatars added after it is called.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.FeedDetailRowTweetBean;
import com.fenvolin.qualator.buyer.model.feed.TweetUserInfoBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * 动态详情中一行用户头像的布局
 *
 */

public class FeedDetailTweetRowLayout extends LinearLayout {
    private FeedDetailRowTweetBean tweetRow;
    /**
     * Width and height of each avatar in pixels, read once from resources at construction.
     */
    private int avatarSize;
    private int extraMargin;

    public FeedDetailTweetRowLayout(Context context) {
        super(context);
        initAvatarSize(context);
    }

    public FeedDetailTweetRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAvatarSize(context);
    }

    private void initAvatarSize(Context context) {

        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.wdb_feed_detail_tweet_user_avatar_size);
    }

    public void setExtraMargin(int extraMargin) {
        this.extraMargin = extraMargin;
    }

    /**
     * Null, or a row with a null or empty user list, leaves the existing avatars untouched.
     * Children are never removed. With 3 children and 5 users, the 3 are shown and 2 are added.
     * With 5 children and 3 users, the first 3 are shown and the last 2 are set INVISIBLE, so they
     * still take their space in the row.
     */
    public void setTweetUser(FeedDetailRowTweetBean tweetRow) {
        if (tweetRow == null) {
            return;
        }
        try {
            this.tweetRow = tweetRow;
            List<TweetUserInfoBean> tweetUsers = tweetRow.tweetUsers;
            if (tweetUsers == null || tweetUsers.size() <= 0) {
                return;
            }
            if(getChildCount() <= 0) {
                for(int i = 0; i < tweetUsers.size(); i++) {
                    addAvatarView();
                }

            } else if(getChildCount() < tweetUsers.size()) {
                for(int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setVisibility(VISIBLE);
                }
                int diff = tweetUsers.size() - getChildCount();
                for(int i = 0; i < diff; i++) {
                    addAvatarView();
                }
            } else if(getChildCount() > tweetUsers.size()) {
                for(int i = 0; i < tweetUsers.size(); i++) {
                    getChildAt(i).setVisibility(VISIBLE);
                }

                for(int i = tweetUsers.size(); i < getChildCount(); i++) {
                    getChildAt(i).setVisibility(INVISIBLE);
                }

            } else {
                for(int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setVisibility(VISIBLE);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void addAvatarView() {
        // Half of extraMargin is added to the base margin, and the sum is doubled for the left
        // margin. With margin 4 and extraMargin 6 this gives (4 + 3) * 2 = 14 px. The right margin
        // is 0, and top and bottom use the base margin.
        int extraTmpMargin = extraMargin / 2;
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.wdb_feed_detail_tweet_user_avatar_margin);
        Drawable bgDrawable = getResources().getDrawable(R.drawable.wdb_default_user_avatar);
        RoundingParams roundParams = RoundingParams.asCircle().setCornersRadius(6);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(bgDrawable).setRoundingParams(roundParams).build();

        WdImageView wdImageView = new WdImageView(getContext());
        wdImageView.setHierarchy(hierarchy);

        LayoutParams avatarParams = new LayoutParams(avatarSize, avatarSize);
        avatarParams.setMargins((margin + extraTmpMargin) * 2, margin, 0, margin);
        addView(wdImageView, avatarParams);
    }
}
