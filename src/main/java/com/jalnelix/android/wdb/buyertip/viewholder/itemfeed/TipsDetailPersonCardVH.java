/*
 * Binds a profile card for a post's creator: avatar, name, an optional introduction, a count of
 * the creator's other posts and a follow button. bind takes the creator data from the card and
 * hides the whole view when none is present. It also fires a one-time automatic follow when the
 * host activity asks for one. Taps on the card or on its jump button open the creator's home page,
 * and follow taps go through requestFollow, which checks login first.
 */
package com.jalnelix.android.wdb.buyertip.viewholder.itemfeed;

import melrelor.feedcard.FeedCardHolder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailFollow;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHead;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.jm.CountFormatter;
import melrelor.util.UserNavigator;

public class TipsDetailPersonCardVH extends FeedCardHolder {

    private WdImageView avatar;
    private TextView shopName;
    private TextView infoText;
    private TextView feedCount;
    private CommonCollectBtn followBtn;

    /**
     * Kept across binds: data of any other type leaves the previous head in place.
     */
    private TipsDetailHead head;
    private String userId;


    public TipsDetailPersonCardVH(@NonNull View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.person_iv);
        shopName = itemView.findViewById(R.id.person_shop_name_tv);
        infoText = itemView.findViewById(R.id.person_info_tv);
        feedCount = itemView.findViewById(R.id.person_feed_count_tv);
        followBtn = itemView.findViewById(R.id.person_follow_btn);
        // Each UI status change logs "bottom_follow" with type 1 for followed and 0 for not
        // followed. It uses the holder's bound userId, not the callback's argument.
        followBtn.setCollectStatusListener(new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String userId, boolean isCollected) {
                NullMap<String, Object> params = new NullMap<>(2);
                params.put("type", isCollected ? 1 : 0);
                params.put("userId", TipsDetailPersonCardVH.this.userId);
                WDUT.trackClickEvent("bottom_follow", params);
            }

            @Override
            public void onServerCallback(String userId, boolean isCollected) {

            }
        });
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFollow();
            }
        });
        // The whole card and the jump button both open the user home. They differ only in the
        // tracked event name, and both do nothing before a non-empty userId is bound.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                NullMap<String, Object> params = new NullMap<>(1);
                params.put("userId", userId);
                WDUT.trackClickEvent("headPortrait", params);
                UserNavigator.openUserHome(v.getContext(), userId);
            }
        });
        itemView.findViewById(R.id.person_jump_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                NullMap<String, Object> params = new NullMap<>(1);
                params.put("userId", userId);
                WDUT.trackClickEvent("homePage", params);
                UserNavigator.openUserHome(v.getContext(), userId);
            }
        });
    }

    @Override
    public void bind(ItemFeedCardType data) {
        if (data instanceof TipsDetailFollow) {
            head = ((TipsDetailFollow) data).data;
        }
        // Without creator data the view is set to GONE. The next bind with creator data makes it
        // VISIBLE again.
        if (head != null && head.creator != null) {
            itemView.setVisibility(View.VISIBLE);
            userId = head.creator.userId;
            avatar.load(head.creator.headUrl);
            shopName.setText(head.creator.nickName);
            // The introduction shows only if it is non-blank after trimming, but the untrimmed
            // text is what gets displayed.
            if (head.creator.introduction != null && !TextUtils.isEmpty(head.creator.introduction.trim())) {
                infoText.setText(head.creator.introduction);
                infoText.setVisibility(View.VISIBLE);
            } else {
                infoText.setVisibility(View.GONE);
            }
            // The count excludes the current post: feedNum 5 shows 4 more. A feedNum of 1 or less
            // hides the line.
            if (head.feedNum > 1) {
                feedCount.setText(String.format("Ta还有%s条动态", CountFormatter.formatCount(head.feedNum - 1)));
                feedCount.setVisibility(View.VISIBLE);
            } else {
                feedCount.setVisibility(View.GONE);
            }
            // 设置关注状态
            followBtn.setUserId(userId);
            if (head.follow) {
                followBtn.setStatus(true);
            } else {
                followBtn.setStatus(false);
            }
            // When the host activity asks for an automatic follow and the user is not following
            // yet, the follow runs here. It runs once, through the login check in requestFollow.
            if (itemView.getContext() instanceof BuyerTipsDetailActivity) {
                boolean mAutoFollow = ((BuyerTipsDetailActivity) itemView.getContext()).mAutoFollow;
                if (!head.follow && mAutoFollow) {
                    ((BuyerTipsDetailActivity) itemView.getContext()).mAutoFollow = false;
                    // 执行关注
                    requestFollow();
                }
            }
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Follows only when the creator has a non-empty user id and UserNavigator.checkLogin passes.
     * The check gets request code 1004 and this holder's adapter position.
     */
    public void requestFollow() {
        if (head != null && head.creator != null && !TextUtils.isEmpty(head.creator.userId) &&
                UserNavigator.checkLogin(itemView.getContext(), 1004, Integer.valueOf(getAdapterPosition()))) {
            followBtn.handleFollow();
        }
    }
}
