/*
 * Renders one conversation row through the hooks of AbsContactItemViewProxy. CreateView inflates
 * the row, bindViewHolder builds a ContactViewHolder once per row and adds an avatar view made by
 * the image loader, and handleContact casts that holder back and fills it from an IMConversation.
 * The avatar view's tag keeps the last requested image URL, so binding a reused row to the same
 * avatar again skips the reload. Clicking a row opens a fixed in-app URI and then clears that
 * participant's unread count.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * 关注消息的会话item
 *
 */
public class FContactItemView extends AbsContactItemViewProxy {

    // 图片加载的key,用来标记是否刷新图片
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    /**
     * vh is whatever bindViewHolder returned for this row, so the cast holds only while
     * bindViewHolder returns a ContactViewHolder.
     */
    @Override
    protected void handleContact(Context ctx, Object vh, IMConversation item) {
        baseBindViewHolder(ctx, (ContactViewHolder) vh, item);
    }

    @Override
    protected View CreateView(Context ctx, ViewGroup parent) {
        // With a null parent, the layout parameters of the XML root are not applied by the
        // inflater.
        return LayoutInflater.from(ctx).inflate(R.layout.lib_im_contact_item_nofriend, null);
    }

    private static class ContactViewHolder {
        public View itemView;
        public RelativeLayout photoContainer;
        public ImageView avatarView; //头像
        public TextView nameView; //名称
        public TextView contentView; //最近一条的会话内容
        public TextView timeView; //时间
        public TextView unreadCountView; //未读消息的数目
        public ImageView sendFailView; //发送状态
        public View placeholderView; //未读状态标记
    }

    @Override
    protected Object bindViewHolder(Context ctx, View v) {
        ContactViewHolder vh = new ContactViewHolder();
        baseFindView(ctx, vh, v);
        return vh;
    }

    /**
     * The avatar ImageView is not part of the layout. The image loader creates it, and it is added
     * to photoContainer as a square sized by im_recent_chat_avatar, so each holder owns its own
     * avatar view.
     */
    private void baseFindView(Context ctx, ContactViewHolder vh, View v) {
        vh.itemView = v;
        vh.photoContainer = (RelativeLayout) v.findViewById(R.id.fry_contactPhotoIV);

        vh.avatarView = IMLoadImageUtil.getImageLoader().createImageView(ctx);
        vh.avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int contactPhotoWidth = ctx.getResources().getDimensionPixelSize(R.dimen.im_recent_chat_avatar);
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(contactPhotoWidth, contactPhotoWidth);
        vh.photoContainer.addView(vh.avatarView, lp);

        vh.nameView = (TextView) v.findViewById(R.id.contactNameIV);
        vh.contentView = (TextView) v.findViewById(R.id.contentTV);
        vh.timeView = (TextView) v.findViewById(R.id.topTimeTV);
        vh.unreadCountView = (TextView) v.findViewById(R.id.unreadCountTV);
        vh.placeholderView = (View) v.findViewById(R.id.unreadStatusTV);
        vh.sendFailView = (ImageView) v.findViewById(R.id.send_fail_status);
    }

    @Override
    public void onItemClick(Context ctx, final IMConversation c) {
        if(c != null && c.mParticipant != null) {
            //先打开二级页面，再清理红点
            Nav.from(ctx).toUri("weidianbuyer://wdb/im_follow_message");
            IMChatManager.getInstance().clearUnreadCound(c.mParticipant.mId);
        }
    }

    /**
     * 业务部分绑定ViewHolder
     */
    private void baseBindViewHolder(final Context ctx, ContactViewHolder vh, IMConversation c) {
        //属性赋值
        vh.nameView.setText(c.mParticipant.getName());
        vh.timeView.setText(ChatTimeFormatter.formatShortTime(ctx, c.getLastMsgTime()));
        vh.contentView.setText(c.getLastMsgContent());
        // Example: 0 unread hides the badge, 5 shows "5", and 150 shows "99+" through
        // processUnreadCount.
        vh.unreadCountView.setVisibility(c.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        vh.unreadCountView.setText(processUnreadCount(c.getUnreadCount()));
        vh.sendFailView.setVisibility(View.GONE);

        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
        // Despite its name, padding holds the avatar size, which is requested as both the width
        // and the height of the image.
        int padding = ctx.getResources().getDimensionPixelOffset(R.dimen.im_recent_chat_avatar);
        builder.setWidth(padding).setHeight(padding);
        if (!TextUtils.isEmpty(c.mParticipant.mHeadUrl)) {
            builder.setCacheOnDisk(true).setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
            // Chat type 1 swaps the default placeholder for the group icon while the remote URL
            // loads.
            if(c.mChatType == 1) {
                builder.setPlaceholderRes(R.drawable.lib_im_group_head_icon);
            }
            builder.setUrl(c.mParticipant.mHeadUrl);
        } else {
            //加载系统默认图片（备用图片）
            int resId = R.drawable.lib_im_default_contact_icon;
            if(c.mParticipant.mId == 100L) {
                resId = R.drawable.lib_im_system_notification_icon;
            }
            // This is checked after the id test, so chat type 1 wins over participant id 100 when
            // both hold.
            if(c.mChatType == 1) {
                resId = R.drawable.lib_im_group_head_icon;
            }
            // The chosen drawable id is wrapped as a URI through the loader scheme, so local icons
            // go through the same displayImage call and tag check as remote ones.
            builder.setCacheOnDisk(true).setUrl(IMLoadImageUtil.getScheme().buildUri(String.valueOf(resId), 6)).setPlaceholderRes(R.drawable.lib_im_default_contact_icon);
        }
        ImageOptions opts = builder.build();
        // The tag holds the URL last sent to this view. Loading only when it changes avoids
        // restarting the load when a reused row is bound again with the same avatar.
        if(!opts.getUrl().equals(vh.avatarView.getTag(IMAGE_VIEW_KEY))) {
            vh.avatarView.setTag(IMAGE_VIEW_KEY, opts.getUrl());
            IMLoadImageUtil.getImageLoader().displayImage(vh.avatarView, opts, null);
        }

        // Any mTopStatus other than 1 gets the plain selector, which also resets a recycled row
        // that showed the pinned background before.
        if(c.mRecentContact.mTopStatus == 1) //置顶显示
            vh.itemView.setBackgroundResource(R.drawable.lib_im_recent_top_item_selector);
        else
            vh.itemView.setBackgroundResource(R.drawable.lib_im_item_selector);
    }

    private static String processUnreadCount(int count) {
        if (count > 99) {
            return "99+";
        }
        return Integer.toString(count);
    }

    @Override
    public boolean notificationHideTitle() {
        return true;
    }
}
