/*
 * Binds and opens group conversations in the recent-contact list. bindViewHolder collects the
 * row's views once, handleContact fills them from an IMConversation through baseBindViewHolder,
 * and onItemClick reports the tap and starts the chat screen for the group. Both binding and
 * clicking get the group's IMChatGroupInfo from the participant itself or from IMContactManager
 * with contact type 1, and read groupType from it. Unread counts are displayed through
 * processUnreadCount, which caps them at 99+.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatGroupManager;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.group.IMChatGroupMemberInfo;
import com.fenvolin.lib.im.ui.costomview.EmojiSpannableTextView;
import com.fenvolin.lib.im.ui.costomview.GroupHeaderView;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.util.HashMap;
import java.util.Map;

public class GroupContactItemView extends AbsContactItemViewProxy {
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    @Override
    public View CreateView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lib_im_contact_item_group, null);
    }

    @Override
    public void handleContact(Context context, Object object, IMConversation item) {
        baseBindViewHolder(context, (ViewHolder) object, item);
    }

    @Override
    public Object bindViewHolder(Context context, View view) {
        ViewHolder holder = new ViewHolder();
        baseFindView(context, holder, view);
        return holder;
    }

    @Override
    public void onItemClick(Context context, IMConversation item) {
        if (item == null) {
            return;
        }

        // Relation type 1 and every other relation type send the same parameters under different
        // report IDs.
        int relationType = item.getRelationType();
        Map<String, String> params = new HashMap<>();
        params.put("contact_type", String.valueOf(item.getParticipant().getContactType()));
        params.put("contact_id", String.valueOf(item.mParticipant.mId));
        if (1 == relationType) {
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), "au2a3g.c2evz9qt.3iajt0rudi.0", params);


        } else {
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), "au2a3g.mzk8anlh.3603fvfgvi.0", params);
        }

        // The participant is used directly when it is already group info; otherwise the group is
        // looked up by id with contact type 1.
        IMChatGroupInfo chatGroupInfo = (IMChatGroupInfo) ((item.mParticipant instanceof IMChatGroupInfo)
                ? item.mParticipant
                : IMContactManager.getContact(item.mParticipant.mId, 1));

        Intent intent = new Intent(IMUtils.ActionUtil.getStartChatAction(context));
        intent.putExtra("key_to_userid", item.mParticipant.mId);
        intent.putExtra("key_chat_type", 1);
        intent.putExtra("key_title", item.mParticipant.getName());
        // Group type 7 opens with click type 3; every other group type opens with click type 2.
        intent.putExtra("key_item_click_type", chatGroupInfo.groupType == 7 ? 3 : 2);
        // The extras carry the group id, chat type 1 and the group name as the title.
        AppUtils2.startActivitySafely(context, intent);

    }

    private void baseBindViewHolder(Context context, ViewHolder mViewHolder, IMConversation item) {
        IMChatGroupInfo chatGroupInfo = (IMChatGroupInfo) ((item.mParticipant instanceof IMChatGroupInfo)
                                                          ? item.mParticipant
                                                          : IMContactManager.getContact(item.mParticipant.mId, 1));

        /*@ tip */
        boolean hasAtMsg = item.isHasAtTag();
        // When the at tag is set, the two markers are appended in order, so a conversation that is
        // both at-me and at-all shows both. If neither flag is set, the view is still shown, with
        // empty text.
        if (hasAtMsg) {
            String atMessage = "";
            if (item.isAtMe()) {
                atMessage += ("[有人@我]");
            }
            if (item.isAtAll()) {
                atMessage += ("[@所有人]");
            }

            mViewHolder.atView.setText(atMessage);
            mViewHolder.atView.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.atView.setVisibility(View.GONE);
        }


        // Top status 1 gives pinned conversations their own selector background. Any other value
        // uses the normal selector, which also resets recycled rows.
        if (item.mRecentContact.mTopStatus == 1) {
            mViewHolder.convertView.setBackgroundResource(R.drawable.lib_im_recent_top_item_selector);
        } else {
            mViewHolder.convertView.setBackgroundResource(R.drawable.lib_im_item_selector);
        }
        // 联系人名称
        mViewHolder.contactNameTV.setText(item.mParticipant.getName());

        // The group label icon appears only for group type 11.
        mViewHolder.groupLabelIV.setVisibility(chatGroupInfo.groupType == 11 ? View.VISIBLE : View.GONE);

        // The app's package name decides whether the time goes in the top or the bottom time view.
        // The other view is not written here.
        if ("com.fenvolin.qualator.buyer".equals(context.getPackageName())) {
            mViewHolder.topTimeTV.setText(ChatTimeFormatter.formatShortTime(context,
                    item.getLastMsgTime()));
        } else {
            // 时间
            mViewHolder.bottomTimeTV.setText(ChatTimeFormatter.formatShortTime(context,
                    item.getLastMsgTime()));
        }

        // 打扰
        boolean isDisturb = item.mParticipant.mChatConfig.isDisturb;

        // 最后一条消息
        IMMessage lastMsg = item.getLastMsg();
        String prefix = "";
        // The message text is cleared first, so a recycled row shows nothing when the conversation
        // has no last message.
        mViewHolder.messageTV.setText("");
        if (lastMsg != null) {
            // Muted conversations with unread messages and no at tag start the preview with the
            // count, because their badge is hidden below. For example, 5 unread gives "[5条] ".
            if (isDisturb && item.getUnreadCount() > 0 && !item.isHasAtTag()) {
                prefix += ("[" + processUnreadCount(item.getUnreadCount()) + "条] ");
            }
            // Received messages other than type 3 get a sender prefix. The name comes from the
            // group member info when it has one, and otherwise from the group's
            // lastMessageSenderUserName.
            if (lastMsg.mMsgDirect == 2 && lastMsg.mMsgType != 3) {
                IMChatGroupMemberInfo memberInfo = IMChatGroupManager.getInstance().getGroupMemberInfo(item.mParticipant.mId, lastMsg.getParticipantUid());
                String name = null;
                if (memberInfo != null) {
                    name = memberInfo.getName();
                }
                if (TextUtils.isEmpty(name)) {
                    name = chatGroupInfo.lastMessageSenderUserName;
                    prefix += (name + ":");
                } else {
                    prefix += (name + ":");
                }
            }
            mViewHolder.messageTV.setEnableEmoji(lastMsg.getShowType() == 1);
            // The prefix and content are parsed as HTML, so markup in either is rendered rather
            // than shown as text. Emoji rendering is switched on only for show type 1.
            mViewHolder.messageTV.setText(Html.fromHtml(prefix + item.getLastMsgContent()));
        }

        // 未读消息状态或数量
        mViewHolder.unreadCountTV.setVisibility(item.getUnreadCount() > 0 && !isDisturb ? View.VISIBLE
                                                                                        : View.GONE);
        mViewHolder.unreadCountTV.setText(processUnreadCount(item.getUnreadCount()));
        // Muted conversations swap the count badge for the unread status view, and the disturb
        // icon follows the mute flag alone. For example, a muted group with 3 unread shows the
        // status view and the icon but no badge.
        mViewHolder.unreadStatusTV.setVisibility(isDisturb && item.getUnreadCount() > 0
                ? View.VISIBLE
                : View.GONE);
        mViewHolder.disturbIV.setVisibility(isDisturb ? View.VISIBLE : View.GONE);

        // The status icon is hidden by default and shown only when the last message's status is
        // not 1. Status 2 shows the failed icon, and any other value shows the sending icon.
        mViewHolder.sendFailStatusView.setVisibility(View.GONE);

        if ((null != lastMsg) && (1 != lastMsg.mMsgStatus)) {
            mViewHolder.sendFailStatusView.setImageResource((2 == lastMsg.mMsgStatus)
                                                            ? R.drawable.lib_im_msg_state_failed
                                                            : R.drawable.lib_im_icon_sending);
            mViewHolder.sendFailStatusView.setVisibility(View.VISIBLE);
        }

        mViewHolder.groupHeader.setImage(chatGroupInfo.getGroupPortrait());
    }

    /**
     * Caps the displayed count: 100 becomes "99+", while 99 stays "99".
     */
    private static String processUnreadCount(int unreadCount) {
        return unreadCount > 99 ? "99+" : Integer.toString(unreadCount);
    }

    /**
     * Looks up each row view once. baseBindViewHolder uses every field, including convertView for
     * the background.
     */
    private void baseFindView(Context context, ViewHolder viewHolder, View view) {
        viewHolder.convertView = view;
        viewHolder.groupHeader = (GroupHeaderView) view.findViewById(R.id.fry_contactPhotoIV);
        viewHolder.contactNameTV = (TextView) view.findViewById(R.id.contactNameIV);
        viewHolder.groupLabelIV = (ImageView) view.findViewById(R.id.rly_im_recent_group_ring_label_iv);
        viewHolder.messageTV = (EmojiSpannableTextView) view.findViewById(R.id.contentTV);
        viewHolder.topTimeTV = (TextView) view.findViewById(R.id.topTimeTV);
        viewHolder.bottomTimeTV = (TextView) view.findViewById(R.id.bottomTimeTV);
        viewHolder.unreadCountTV = (TextView) view.findViewById(R.id.unreadCountTV);
        viewHolder.unreadStatusTV = view.findViewById(R.id.unreadStatusTV);
        viewHolder.sendFailStatusView = (ImageView) view.findViewById(R.id.send_fail_status);
        viewHolder.disturbIV = (ImageView) view.findViewById(R.id.disturb_iv);
        viewHolder.atView = (TextView) view.findViewById(R.id.atTV);
    }

    private static class ViewHolder {
        public View convertView;
        public GroupHeaderView groupHeader;
        public TextView contactNameTV;
        public ImageView groupLabelIV;
        public EmojiSpannableTextView messageTV;
        public TextView topTimeTV;
        public TextView bottomTimeTV;
        public TextView unreadCountTV;
        public View unreadStatusTV;
        public ImageView disturbIV;
        public ImageView sendFailStatusView;
        public TextView atView;
    }
}
