package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.util.ChatTimeFormatter;

/**
 * Recent-list row for a special conversation (folders, temporary contacts): avatar, name, last
 * message and time. A do-not-disturb row shows a dot and the disturb icon instead of the unread
 * number; subclasses say which rows are do-not-disturb, what counts unread, the background and
 * where a tap leads.
 */
public abstract class AbsSpecialBaseContactItemView extends AbsContactItemViewProxy {

    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    protected static class SpecialViewHolder {
        public View itemView;
        public RelativeLayout photoContainer;
        public ImageView avatar;
        public TextView name;
        public TextView content;
        public TextView time;
        public TextView unreadCount;
        public View unreadStatus;
        public View disturbIcon;
        public ImageView sendFailStatus;
    }

    protected abstract boolean isDisturb(IMConversation conv);

    /**
     * The number counted unread on the row.
     */
    protected int getUnreadCount(IMConversation conversation) {
        return conversation.getUnreadCount();
    }

    /**
     * The row's background.
     */
    protected int getBackgroundResource() {
        return R.drawable.lib_im_item_selector;
    }

    @Override
    protected View CreateView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.lib_im_contact_item_special_base, null);
    }

    @Override
    protected Object bindViewHolder(Context context, View view) {
        SpecialViewHolder vh = new SpecialViewHolder();
        vh.itemView = view;
        vh.photoContainer = (RelativeLayout) view.findViewById(R.id.fry_contactPhotoIV);
        if (vh.photoContainer != null) {
            vh.avatar = IMLoadImageUtil.getImageLoader().createImageView(context);
            vh.avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int len = context.getResources().getDimensionPixelSize(R.dimen.im_recent_chat_avatar);
            vh.photoContainer.addView(vh.avatar, new RelativeLayout.LayoutParams(len, len));
        }
        vh.name = (TextView) view.findViewById(R.id.contactNameIV);
        vh.content = (TextView) view.findViewById(R.id.contentTV);
        vh.time = (TextView) view.findViewById(R.id.topTimeTV);
        vh.unreadCount = (TextView) view.findViewById(R.id.unreadCountTV);
        vh.unreadStatus = view.findViewById(R.id.unreadStatusTV);
        vh.disturbIcon = view.findViewById(R.id.disturb_iv);
        vh.sendFailStatus = (ImageView) view.findViewById(R.id.send_fail_status);
        return vh;
    }

    @Override
    protected void handleContact(Context context, Object holder, IMConversation conv) {
        SpecialViewHolder vh = (SpecialViewHolder) holder;
        vh.name.setText(conv.mParticipant == null ? "" : conv.mParticipant.getName());
        vh.content.setText(conv.getLastMsgContent());
        vh.time.setText(ChatTimeFormatter.formatShortTime(context, conv.getLastMsgTime()));
        int unread = getUnreadCount(conv);
        vh.itemView.setBackgroundResource(getBackgroundResource());
        if (isDisturb(conv)) {
            vh.unreadStatus.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            vh.unreadCount.setVisibility(View.GONE);
            vh.disturbIcon.setVisibility(View.VISIBLE);
        } else {
            vh.unreadStatus.setVisibility(View.GONE);
            vh.unreadCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            vh.unreadCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
            vh.disturbIcon.setVisibility(View.GONE);
        }
        vh.sendFailStatus.setVisibility(View.GONE);
        if (vh.avatar == null || conv.mParticipant == null) {
            return;
        }
        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
        int size = context.getResources().getDimensionPixelOffset(R.dimen.im_recent_chat_avatar);
        builder.setWidth(size).setHeight(size).setCacheOnDisk(true).setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
        if (!TextUtils.isEmpty(conv.mParticipant.mHeadUrl)) {
            builder.setUrl(conv.mParticipant.mHeadUrl);
        } else {
            builder.setUrl(IMLoadImageUtil.getScheme().wrap(String.valueOf(R.drawable.lib_im_default_contact_icon), 6));
        }
        ImageOptions options = builder.build();
        // A recycled row that already shows this picture is not loaded again.
        if (!options.getUrl().equals(vh.avatar.getTag(IMAGE_VIEW_KEY))) {
            vh.avatar.setTag(IMAGE_VIEW_KEY, options.getUrl());
            IMLoadImageUtil.getImageLoader().loadImage(vh.avatar, options, null);
        }
    }
}
