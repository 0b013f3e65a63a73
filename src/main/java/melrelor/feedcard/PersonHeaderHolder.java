/*
 * Shows the author header of a tip: avatar, nickname, introduction, count of other posts and a
 * follow button. bind takes the head data from a TipsDetailFollow model, stores its userId for the
 * click listeners, and may start an automatic follow. followAuthor is shared by the button click
 * and that auto-follow path.
 */
package melrelor.feedcard;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsDetailActivity;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailFollow;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailHead;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

import melrelor.buyertip.BuyerUtils;
import melrelor.buyertip.CountFormatter;

public class PersonHeaderHolder extends FeedCardHolder {

    private WdImageView avatarView; // 头像
    private TextView shopNameView; // 店铺昵称
    private TextView infoView;  // 店主信息
    private TextView feedCountView; // 其他内容数量
    private CommonCollectBtn followBtn; // 关注按钮

    /**
     * Read by every click listener at click time; empty until a bind with a valid creator.
     */
    private String userId;    // 店主userId

    /**
     * Kept across binds; a non-follow model leaves the previous head in use.
     */
    private TipsDetailHead head;    // feed 头部数据

    public PersonHeaderHolder(View itemView){
        super(itemView);

        avatarView = itemView.findViewById(R.id.person_iv);
        shopNameView = itemView.findViewById(R.id.person_shop_name_tv);
        infoView = itemView.findViewById(R.id.person_info_tv);
        feedCountView = itemView.findViewById(R.id.person_feed_count_tv);
        followBtn = itemView.findViewById(R.id.person_follow_btn);
        followBtn.setCollectStatusListener(new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String s, boolean b) {
                // Logs type 1 when the button reports the followed state and 0 otherwise, together
                // with the author id.
                Map<String, Object> utArgs = new NullMap(2);
                utArgs.put("type", b ? 1 : 0);
                utArgs.put("userId", userId);
                WDUT.trackClickEvent("bottom_follow", utArgs);
            }

            @Override
            public void onServerCallback(String s, boolean b) {

            }
        });
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followAuthor();
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing before a successful bind supplies a userId.
                if(TextUtils.isEmpty(userId))
                    return;

                Map<String,Object> utArgs = new NullMap(1);
                utArgs.put("userId", userId);
                WDUT.trackClickEvent("headPortrait", utArgs);
                BuyerUtils.openSellerProfile(view.getContext(), userId);
            }
        });
        // Opens the same profile as the whole-row click but logs a different event name.
        itemView.findViewById(R.id.person_jump_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(TextUtils.isEmpty(userId))
                    return;

                Map<String,Object> utArgs = new NullMap(1);
                utArgs.put("userId", userId);
                WDUT.trackClickEvent("homePage", utArgs);
                BuyerUtils.openSellerProfile(view.getContext(), userId);
            }
        });
    }

    @Override
    public void bind(ItemFeedCardType itemFeedCardType) {
        if (itemFeedCardType instanceof TipsDetailFollow) {
            TipsDetailFollow followCardSpan = (TipsDetailFollow) itemFeedCardType;
            head = followCardSpan.data;
        }
        // A missing head or creator hides the whole row, which stays hidden until a later valid
        // bind.
        if (head == null || head.creator == null) {
            // 异常不显示 直接return
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        // 设置userId
        userId = head.creator.userId;
        avatarView.load(head.creator.headUrl);
        shopNameView.setText(head.creator.nickName);
        // An introduction made only of whitespace counts as empty and hides the line.
        if (head.creator.introduction != null && !TextUtils.isEmpty(head.creator.introduction.trim())) {
            infoView.setText(head.creator.introduction);
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }

        // feedNum includes this post, so 5 shows "Ta还有4条动态" and 1 or less hides the count.
        if (head.feedNum > 1) { // 自身算1
            feedCountView.setText(String.format("Ta还有%s条动态", CountFormatter.formatCount(head.feedNum - 1)));
            feedCountView.setVisibility(View.VISIBLE);
        } else {
            feedCountView.setVisibility(View.GONE);
        }
        followBtn.setUserId(userId);
        if (head.follow) {
            followBtn.setStatus(true);
        } else {
            followBtn.setStatus(false);
        }

        // When the host activity asks for auto follow and the head still reports not followed,
        // the follow starts once, through the login check in followAuthor.
        if (itemView.getContext() instanceof BuyerTipsDetailActivity) {
            boolean autoFollow = ((BuyerTipsDetailActivity) itemView.getContext()).mAutoFollow;
            if (!head.follow && autoFollow) {
                ((BuyerTipsDetailActivity) itemView.getContext()).mAutoFollow = false;
                followAuthor();
            }
        }
    }

    /**
     * Needs a creator with a non-empty userId; the follow runs only when requireLoginWithPending
     * returns true, given the code 1004 and this holder's adapter position.
     */
    public void followAuthor() {
        if (head == null || head.creator == null || TextUtils.isEmpty(head.creator.userId)) {
            return;
        }

        if (BuyerUtils.requireLoginWithPending(itemView.getContext(), 1004, getAdapterPosition())) {
            followBtn.handleFollow();
        }
    }
}
