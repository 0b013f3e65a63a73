package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.ChatTimeFormatter;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.im.R;

/**
 * Contact-list row showing the avatar, name, last message, time and unread state. Subclasses
 * override only the click target.
 */
public class CContactItemView extends AbsContactItemViewProxy {
    /**
     * View.setTag(int, Object) needs an app resource id as its key, so a string resource id is
     * used.
     */
    private final static int IMAGE_VIEW_KEY = R.string.image_view_key;

    protected static class ContactViewHolder {
        public View itemView;
        public RelativeLayout contactPhotoContainer;
        public ImageView avatarImage;
        public TextView contactName;
        public TextView contentText;
        public TextView topTime;
        public TextView unreadCount;
        public ImageView sendFailStatus;
        public View unreadStatus;
        public View disturbIcon;
        public LinearLayout extraContainer;
        public View extraView1;
        public View extraView2;
        public ImageView thumbImage;
    }

    @Override
    protected void handleContact(Context context, Object holder, IMConversation item) {
        baseBindViewHolder(context, (ContactViewHolder) holder, item);
    }

    @Override
    protected View CreateView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lib_im_contact_item_special_base, null);
    }

    @Override
    protected Object bindViewHolder(Context context, View convertView) {
        ContactViewHolder vh = new ContactViewHolder();
        baseFindView(context, vh, convertView);
        return vh;
    }

    @Override
    public void onItemClick(Context context, IMConversation explorerContact) {
        // Opens the comment message page titled with the participant name, then clears that
        // participant's unread count.
        if(explorerContact != null && explorerContact.mParticipant != null){
            Nav.from(context).toUri("weidianbuyer://wdb/im_group_message?type=comment&title=" + explorerContact.mParticipant.mName);
            IMChatManager.getInstance().clearUnreadCound(explorerContact.mParticipant.mId);
        }
    }

    protected void baseFindView(Context context, ContactViewHolder vh, View layoutView) {
        vh.itemView = layoutView;
        vh.contactPhotoContainer = (RelativeLayout) layoutView.findViewById(R.id.fry_contactPhotoIV);
        // The avatar view comes from the image loader and is added in code as a len by len square
        // inside the photo container.
        vh.avatarImage = IMLoadImageUtil.getImageLoader().createImageView(context);
        vh.avatarImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int len = context.getResources().getDimensionPixelSize(R.dimen.im_recent_chat_avatar);
        vh.contactPhotoContainer.addView(vh.avatarImage, new RelativeLayout.LayoutParams(len, len));
        vh.contactName = (TextView) layoutView.findViewById(R.id.contactNameIV);
        vh.contentText = (TextView) layoutView.findViewById(R.id.contentTV);
        vh.topTime = (TextView) layoutView.findViewById(R.id.topTimeTV);
        vh.unreadCount = (TextView) layoutView.findViewById(R.id.unreadCountTV);
        vh.unreadStatus = layoutView.findViewById(R.id.unreadStatusTV);
        vh.sendFailStatus = (ImageView) layoutView.findViewById(R.id.send_fail_status);
        vh.disturbIcon = layoutView.findViewById(R.id.disturb_iv);
    }


    private void baseBindViewHolder(Context context, ContactViewHolder vh, IMConversation explorerContact) {
        vh.contactName.setText(explorerContact.mParticipant.getName());
        vh.topTime.setText(ChatTimeFormatter.formatShortTime(context, explorerContact.getLastMsgTime()));
        vh.contentText.setText(explorerContact.getLastMsgContent());

        int remindFlag = explorerContact.getRemindFlag();
        // When remindFlag is 1, the row shows only a dot for unread messages plus the disturb
        // icon. Otherwise it shows the number. Some layouts have no disturb icon, hence the null
        // checks.
        if (remindFlag == 1) {
            vh.unreadStatus.setVisibility(explorerContact.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            vh.unreadCount.setVisibility(View.GONE);
            if (vh.disturbIcon != null) {
                vh.disturbIcon.setVisibility(View.VISIBLE);
            }
        } else {
            vh.unreadStatus.setVisibility(View.GONE);
            vh.unreadCount.setVisibility(explorerContact.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            vh.unreadCount.setText(processUnreadCount(explorerContact.getUnreadCount()));
            if (vh.disturbIcon != null) {
                vh.disturbIcon.setVisibility(View.GONE);
            }
        }
        // Always hidden in this row.
        vh.sendFailStatus.setVisibility(View.GONE);

        final ImageOptions.ImageOptionsBuilder optionBuilder = new ImageOptions.ImageOptionsBuilder();
        int dimension = context.getResources().getDimensionPixelOffset(R.dimen.im_recent_chat_avatar);
        optionBuilder.setWidth(dimension).setHeight(dimension);
        if (!TextUtils.isEmpty(explorerContact.mParticipant.mHeadUrl)) {
            optionBuilder.setCacheOnDisk(true).setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
            // For group chats (mChatType 1), the group placeholder replaces the default contact
            // one.
            if (explorerContact.mChatType == 1) {
                optionBuilder.setPlaceholderRes(R.drawable.lib_im_group_head_icon);
            }
            optionBuilder.setUrl(explorerContact.mParticipant.mHeadUrl);
        } else {
            // Without a head URL, a local drawable id is wrapped into a URL. Participant 100 gets
            // the system icon, and a group chat overrides both because it is checked last.
            int defaultIconID = R.drawable.lib_im_default_contact_icon;
            if (explorerContact.mParticipant.mId == 100) {
                defaultIconID = R.drawable.lib_im_system_notification_icon;
            }
            if (explorerContact.mChatType == 1) {
                defaultIconID = R.drawable.lib_im_group_head_icon;
            }

            optionBuilder.setCacheOnDisk(true).setUrl(IMLoadImageUtil.getScheme().wrap((String.valueOf(defaultIconID)), 6)).setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
        }
        ImageOptions imageOptions = optionBuilder.build();
        // Skips reloading when the recycled view already holds the same URL, which avoids flicker
        // on rebind.
        if (!imageOptions.getUrl().equals(vh.avatarImage.getTag(IMAGE_VIEW_KEY))) {
            vh.avatarImage.setTag(IMAGE_VIEW_KEY, imageOptions.getUrl());
            IMLoadImageUtil.getImageLoader().loadImage(vh.avatarImage, imageOptions, null);
        }

        // Both branches set the background, since a recycled row may carry the pinned background.
        if(explorerContact.mRecentContact.mTopStatus == 1) {//置顶的会话
            vh.itemView.setBackgroundResource(R.drawable.lib_im_recent_top_item_selector);
        } else {
            vh.itemView.setBackgroundResource(R.drawable.lib_im_item_selector);
        }
    }

    /**
     * Counts above 99 show as "99+". For example, 150 gives "99+" and 42 gives "42". Zero is still
     * formatted, but the caller hides it.
     */
    private static String processUnreadCount(int unreadCount) {
        String realUnreadCount = "";

        if(unreadCount > 99)
        {
            realUnreadCount = "99+";
        }
        else
        {
            realUnreadCount = Integer.toString(unreadCount);
        }

        return realUnreadCount;
    }

    @Override
    public boolean notificationHideTitle() {
        return true;
    }
}
