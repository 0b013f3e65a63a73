/*
 * Renders a received activity-status card in the chat list. The constructor looks up the child
 * views once, sizes the card container to the screen width minus a fixed margin, and sets up
 * rounded corners on the image. bindData then fills the title, name, stat and image from
 * ActivityStatusCardContent and sends clicks on the container to msgEvent. The name and stat lines
 * collapse when their text is empty, and the image is cleared when there is no URL, so a recycled
 * view keeps nothing from its last message.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.ActivityStatusCardContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.jalnelix.android.wdb.talk.util.DebugLabelUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Ties this holder to ACTIVITY_STATUS messages with send false; ActivityStatusSendCardHolder
 * extends it for the send true case.
 */
@MessageHolderAnnotation(event = EventCardMsgEvent.class, messageType = MessageType.ACTIVITY_STATUS, send = false)
public class ActivityStatusCardHolder extends CommonMessageHolder {
    View wdb_talk_chat_item_view_container;

    WdImageView iv_activity_image;

    EmojiableTextView tv_activity_title;

    EmojiableTextView tv_activity_name;

    EmojiableTextView tv_activity_stat;

    public ActivityStatusCardHolder(View itemView) {
        super(itemView);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        iv_activity_image = itemView.findViewById(R.id.iv_activity_image);
        tv_activity_title = itemView.findViewById(R.id.tv_activity_title);
        tv_activity_name = itemView.findViewById(R.id.tv_activity_name);
        tv_activity_stat = itemView.findViewById(R.id.tv_activity_stat);

        // Fixes the card width once per holder, so it does not change with content; for example, a
        // 1080 px screen with 126 dp worth 378 px at density 3 gives a width of 702 px.
        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        int screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        int margin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 126);
        layoutParams.width = screenWidth - margin;
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);

        // Reuses any rounding params already on the hierarchy, so corner radii set elsewhere are
        // kept and only the method and overlay colour change.
        RoundingParams roundingParams = iv_activity_image.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        // OVERLAY_COLOR rounds the corners by painting over them in the overlay colour, so the
        // corners only look right on a matching background.
        roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR);
        roundingParams.setOverlayColor(0xfff8f8f8);
        iv_activity_image.getHierarchy().setRoundingParams(roundingParams);
        // FIT_CENTER scales the whole image to fit inside the view without cropping.
        iv_activity_image.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    @Override
    public void bindData(int position, View eventView, ViewGroup parent, Message message) {
        super.bindData(position, eventView, parent, message);

        // A null message or another content type returns before any field or click listener is set
        // in this call.
        if (message == null || !(message.getMessageContent() instanceof ActivityStatusCardContent)) {
            return;
        }

        ActivityStatusCardContent content = (ActivityStatusCardContent) message.getMessageContent();
        if (content == null) {
            return;
        }

        String title = content.getTitle();
        // A null title becomes empty text, and the title view stays visible even then, unlike the
        // name and stat views.
        tv_activity_title.setText(title == null ? "" : title);

        String activityName = content.getActivityName();
        // TextUtils.isEmpty is true for both null and "", and GONE also frees the line's layout
        // space.
        if (TextUtils.isEmpty(activityName)) {
            tv_activity_name.setVisibility(View.GONE);
        } else {
            tv_activity_name.setVisibility(View.VISIBLE);
            tv_activity_name.setText(activityName);
        }

        String activityStat = content.getActivityStat();
        if (TextUtils.isEmpty(activityStat)) {
            tv_activity_stat.setVisibility(View.GONE);
        } else {
            tv_activity_stat.setVisibility(View.VISIBLE);
            tv_activity_stat.setText(activityStat);
        }

        String image = content.getImage();
        // When the image is empty the view is cleared, so a reused view does not keep the image it
        // showed last.
        if (!TextUtils.isEmpty(image)) {
            iv_activity_image.load(image);
        } else {
            // Dropping the controller stops any pending load, and reset puts the hierarchy back to
            // its initial state.
            iv_activity_image.setController(null);
            iv_activity_image.getHierarchy().reset();
        }

        // A new listener is set on each bind and captures this message, so a recycled holder
        // reports the message it currently shows; msgEvent is read at click time.
        wdb_talk_chat_item_view_container.setOnClickListener(v -> {
            if (msgEvent != null) {
                msgEvent.onClick(v.getContext(), buildClickEventData(message));
            }

        });

        DebugLabelUtil.showDebugLabel(wdb_talk_chat_item_view_container, MessageType.ACTIVITY_STATUS);
    }
}
