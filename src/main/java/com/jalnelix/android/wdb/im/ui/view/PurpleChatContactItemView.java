/*
 * Contact row for PurpleChatConversation entries. It adds a 15 dp tag image at the bottom-right of
 * the avatar container, sets the row's top status before the base class binds it, and reloads the
 * tag image only when its url changes. A click clears unread state, then routes the host to the
 * group chat and everyone else to a talk list.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.PurpleChatConversation;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.route.RouteUtils;

import java.util.HashMap;
import java.util.Map;

public class PurpleChatContactItemView extends CContactItemView {


    /**
     * Tag key under which the thumb view stores the url it last loaded.
     */
    private static final int IMAGE_TAG_VIEW_KEY = R.string.image_view_key;

    @Override
    protected void baseFindView(Context context, ContactViewHolder viewHolder, View convertView) {
        super.baseFindView(context, viewHolder, convertView);
        RelativeLayout containerView = viewHolder.contactPhotoContainer;
        ImageView imageView = IMLoadImageUtil.getImageLoader().createImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 15 dp, e.g. 45 px at density 3, matching the size requested when the tag image is
        // loaded.
        int size = AppUtil.DensityUtil.dip2px(context, 15f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerView.addView(imageView, lp);

        // Stored on the holder so handleContact can reach the same view each time the row is
        // rebound.
        viewHolder.thumbImage = imageView;
    }

    @Override
    protected void handleContact(Context context, Object obj, IMConversation contact) {
        // Set before super.handleContact so the base binding sees mTopStatus as 1.
        contact.mRecentContact.mTopStatus = 1;
        super.handleContact(context, obj, contact);
        ContactViewHolder vh = (ContactViewHolder) obj;
        // The cast requires every conversation bound here to be a PurpleChatConversation;
        // onItemClick checks this, but this method does not.
        String tagImg = ((PurpleChatConversation) contact).getTagImg();
        if (!TextUtils.isEmpty(tagImg)) {

            ImageOptions.ImageOptionsBuilder optionsBuilder = new ImageOptions.ImageOptionsBuilder();
            int px = AppUtil.DensityUtil.dip2px(context, 15f);
            optionsBuilder.setWidth(px).setHeight(px).setUrl(tagImg);
            ImageOptions options = optionsBuilder.build();
            // Skips the load when the view's tag already holds this url, so rebinding the same row
            // does not reload.
            if (!options.getUrl().equals(vh.thumbImage.getTag(IMAGE_TAG_VIEW_KEY))) {
                vh.thumbImage.setTag(IMAGE_TAG_VIEW_KEY, options.getUrl());
                IMLoadImageUtil.getImageLoader().loadImage(vh.thumbImage, options, null);
            }
            vh.thumbImage.setVisibility(View.VISIBLE);
        } else {
            vh.thumbImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(Context context, IMConversation conversation) {
        if (conversation != null && conversation.mParticipant != null && conversation instanceof PurpleChatConversation) {
            //去除消息数量和标签
            PurpleChatConversation purpleChatConversation = (PurpleChatConversation) conversation;
            // Sets the clear time to now, resets the refresh marks to zero and sets the unread
            // count to 0, all before navigating.
            purpleChatConversation.setClearTime(System.currentTimeMillis());
            purpleChatConversation.setNeedRefresh(0L, 0L);
            conversation.updateUnreadMsgCount(0);
            //如果是发起人，跳转到我的Chat，非发起人跳转会话列表
            if (purpleChatConversation.isPurpleHost()) {
                Map<String, String> params = new HashMap<>();
                // groupId comes from getPurpleGroupId via toString, so it must be non-null for
                // hosts.
                params.put("groupId", purpleChatConversation.getPurpleGroupId().toString());
                RouteUtils.route(context, RouteUtils.getRouteURL("talk_chat", params));
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putString("groupName", conversation.mParticipant.mName);
                // Non-hosts get the group name and groupType 8 in a bundle passed with the
                // talk-list route.
                mBundle.putString("groupType", "8");
                RouteUtils.route(context, RouteUtils.getRouteURL("talk_list"), mBundle);
            }
        }
    }
}
