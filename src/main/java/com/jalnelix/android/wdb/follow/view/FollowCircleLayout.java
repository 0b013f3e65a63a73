/*
 * Turns a list of liking users into head-image URLs and hands them to the parent circle layout
 * together with a display limit.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.wdb.business.ui.LinearCircleLayout;
import com.jalnelix.android.wdb.follow.model.BaseFeedContent;

import java.util.ArrayList;
import java.util.List;

public class FollowCircleLayout extends LinearCircleLayout {

    private final int maxShowCount = 6;

    public FollowCircleLayout(Context context) {
        super(context);
    }

    public FollowCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null or empty lists return without calling setData, so the layout is not updated.
     */
    public void setUserInfos(List<BaseFeedContent.FollowLikeUserInfo> userInfos) {
        if (userInfos == null || userInfos.isEmpty()) {
            return;
        }

        setIconSize(20);
        List<String> userHeadUrls = new ArrayList<>();
        for (BaseFeedContent.FollowLikeUserInfo userInfo : userInfos) {
            userHeadUrls.add(userInfo.userHeadUrl);
        }
        // At least six users drop the limit to five, otherwise it stays six: eight users give 5,
        // three users give 6.
        int maxCount = userInfos.size() >= maxShowCount ? maxShowCount - 1 : maxShowCount;
        super.setData(userHeadUrls, maxCount);
    }
}
