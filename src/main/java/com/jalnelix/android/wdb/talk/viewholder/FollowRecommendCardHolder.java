/*
 * Renders a received follow-recommendation card in the chat list: a fixed-width rounded container
 * with a title, one inflated row per recommended user and an optional main action button. bindData
 * rebuilds the user rows on every bind, and bindUserItem wires each row's avatar, name,
 * description and follow button. Tapping follow updates the item and button at once, then
 * callFollowApi sends the request and puts both back to "not followed" if the call fails or the
 * result does not report success. The main button and avatar clicks go out through msgEvent and
 * Nav.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.FollowRecommendCardContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.thor.TalkService;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.jalnelix.android.wdb.talk.util.DebugLabelUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.drawable.RoundCornerDrawable;

/**
 * Registers this holder for FOLLOW_RECOMMEND messages with send = false;
 * FollowRecommendSendCardHolder covers send = true and reuses all of this class's binding.
 */
@MessageHolderAnnotation(event = EventCardMsgEvent.class, messageType = MessageType.FOLLOW_RECOMMEND,
        send = false)
public class FollowRecommendCardHolder extends CommonMessageHolder {

    /**
     * View references looked up once in the constructor and reused across binds, since the holder
     * is recycled for different messages.
     */
    View wdb_talk_chat_item_view_container;
    EmojiableTextView tv_follow_title;
    LinearLayout ll_follow_user_list;
    TextView btn_follow_action;

    public FollowRecommendCardHolder(View itemView) {
        super(itemView);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        tv_follow_title = itemView.findViewById(R.id.tv_follow_title);
        ll_follow_user_list = itemView.findViewById(R.id.ll_follow_user_list);
        btn_follow_action = itemView.findViewById(R.id.btn_follow_action);

        // 设置固定宽度
        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        // Card width is the screen width minus 126dp; e.g. on a 1080px screen where dip2px(126)
        // returns 378, the container is 702px wide regardless of content.
        layoutParams.width = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 100 + 26);
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);

        // 设置圆角背景
        wdb_talk_chat_item_view_container.setBackground(new RoundCornerDrawable(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12)));
        // Clips the container's content to its outline so children do not draw square corners over
        // the 12dp rounded background.
        wdb_talk_chat_item_view_container.setClipToOutline(true);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, Message data) {
        // The base class binds first; this class fills only the card-specific views afterwards.
        super.bindData(position, convertView, parent, data);

        // Any message whose content is not a FollowRecommendCardContent leaves the card views as
        // the previous bind set them.
        if (data == null || !(data.getMessageContent() instanceof FollowRecommendCardContent)) {
            return;
        }

        FollowRecommendCardContent content = (FollowRecommendCardContent) data.getMessageContent();
        if (content == null) {
            return;
        }

        // 设置标题
        String title = content.getTitle();
        // A null title becomes an empty string so a recycled holder does not keep the last card's
        // title.
        tv_follow_title.setText(title != null ? title : "");

        // 动态构建用户列表
        ll_follow_user_list.removeAllViews();
        List<FollowRecommendCardContent.UserItem> userItemList = content.getUserList();
        if (userItemList != null && !userItemList.isEmpty()) {
            // Vertical gap between rows, applied to every row except the one at index 0.
            int itemMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 6);
            for (int i = 0; i < userItemList.size(); i++) {
                FollowRecommendCardContent.UserItem userItem = userItemList.get(i);
                // Null entries are skipped but still advance i, so if index 0 is null the row for
                // index 1 is the first shown and still gets the top margin.
                if (userItem == null) {
                    continue;
                }
                // The local itemView shadows the holder's field, hence this.itemView for the
                // context; inflating with the list as parent but attachToRoot false yields
                // LinearLayout.LayoutParams, which the cast below relies on.
                View itemView = LayoutInflater.from(this.itemView.getContext())
                        .inflate(R.layout.wdb_talk_item_follow_user, ll_follow_user_list, false);
                if (i > 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    lp.topMargin = itemMargin;
                    itemView.setLayoutParams(lp);
                }
                bindUserItem(itemView, userItem);
                ll_follow_user_list.addView(itemView);
            }
        }

        // 主按钮
        String btnText = content.getBtnText();
        // An empty or null btnText hides the button entirely rather than showing a blank one.
        if (!TextUtils.isEmpty(btnText)) {
            btn_follow_action.setVisibility(View.VISIBLE);
            btn_follow_action.setText(btnText);
            // The listener captures this bind's message; rebinding replaces it, so a click always
            // reports the message currently shown.
            btn_follow_action.setOnClickListener(btnView -> {
                if (msgEvent != null) {
                    msgEvent.onClick(btnView.getContext(), buildClickEventData(data));
                }
            });
        } else {
            btn_follow_action.setVisibility(View.GONE);
        }

        DebugLabelUtil.showDebugLabel(wdb_talk_chat_item_view_container, MessageType.FOLLOW_RECOMMEND);
    }

    /**
     * Binds one inflated user row; called only from bindData with a freshly inflated view, so no
     * state from earlier binds is present in the row.
     */
    private void bindUserItem(View userView, FollowRecommendCardContent.UserItem item) {
        if (userView == null || item == null) {
            return;
        }

        // 头像
        WdImageView iv_follow_avatar = userView.findViewById(R.id.iv_follow_avatar);
        iv_follow_avatar.setRoundAsCircle(Color.WHITE, 1);
        String avatarUrl = item.getUserImage();
        // With no avatar URL nothing is loaded; the row is new, so there is no stale image to
        // clear.
        if (!TextUtils.isEmpty(avatarUrl)) {
            iv_follow_avatar.load(avatarUrl);
        }
        // Avatar taps do nothing without a userId; otherwise they record a "pictureArea" click
        // with the buyerId and open that user's profile page through Nav.
        iv_follow_avatar.setOnClickListener(v -> {
            String userId = item.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("buyerId", userId);
                WDUT.trackClickEvent("pictureArea", params);

                String url = "weidianbuyer://wdb/person_profile?userId=" + userId;
                Nav.from(v.getContext()).toUri(url);
            }
        });

        // 用户名
        TextView tv_follow_user_name = userView.findViewById(R.id.tv_follow_user_name);
        String userName = item.getUserName();
        tv_follow_user_name.setText(userName != null ? userName : "");

        // 描述（可选）
        TextView tv_follow_user_desc = userView.findViewById(R.id.tv_follow_user_desc);
        String desc = item.getDesc();
        if (TextUtils.isEmpty(desc)) {
            tv_follow_user_desc.setVisibility(View.GONE);
        } else {
            tv_follow_user_desc.setVisibility(View.VISIBLE);
            tv_follow_user_desc.setText(desc);
        }

        // 关注按钮
        TextView btn_follow_user = userView.findViewById(R.id.btn_follow_user);
        // Button text, colour and enabled state come from the item's stored followed flag, so a
        // card rebound after a follow still shows it as followed.
        updateFollowButton(btn_follow_user, item.getFollowed());
        // A listener is attached only for users not yet followed; once followed the button is also
        // disabled by updateFollowButton.
        if (!item.getFollowed()) {
            btn_follow_user.setOnClickListener(v -> {
                String userId = item.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                // 埋点
                HashMap<String, Object> params = new HashMap<>();
                params.put("buyerId", userId);
                WDUT.trackClickEvent("follow", params);
                // 前端虚拟更新
                item.setFollowed(true);
                updateFollowButton(btn_follow_user, true);
                // 调用真实API
                callFollowApi(userId, item, btn_follow_user);
            });
        }
    }

    /**
     * Followed shows "已关注" in grey and disables the button; not followed shows "+关注" in red and
     * enables it, which is what lets the follow tap through.
     */
    private void updateFollowButton(TextView btnFollow, boolean followed) {
        if (followed) {
            btnFollow.setText("已关注");
            btnFollow.setTextColor(0xFFC0C0C0);
            btnFollow.setEnabled(false);
        } else {
            btnFollow.setText("+关注");
            btnFollow.setTextColor(0xFFFF1F50);
            btnFollow.setEnabled(true);
        }
    }

    /**
     * Sends a collectUser request with the target as "followedUser"; the callbacks hold the same
     * item and button that were updated optimistically so they can be rolled back.
     */
    private void callFollowApi(String userId, FollowRecommendCardContent.UserItem item, TextView btnFollow) {
        Map<String, Object> params = new HashMap<>();
        params.put("followedUser", userId);
        ThorManager.getInstance().getService(TalkService.class).collectUser(params, new ThorCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(ThorStatus status, Map<String, Object> result) {
                // Success requires the map's "success" value to be Boolean.TRUE; a null map, a
                // missing key or a value such as the string "true" all count as failure and
                // trigger the rollback.
                boolean success = result != null && Boolean.TRUE.equals(result.get("success"));
                if (!success) {
                    // 回滚
                    item.setFollowed(false);
                    updateFollowButton(btnFollow, false);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // 回滚
                item.setFollowed(false);
                // A transport or service failure rolls back the same way as a response without
                // success, re-enabling the button so the user can tap again.
                updateFollowButton(btnFollow, false);
            }
        });
    }
}
