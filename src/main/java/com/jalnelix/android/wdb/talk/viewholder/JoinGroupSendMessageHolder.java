/*
 * Binds a sent join-group card. Like the receive-side holder, it fixes the container's width at
 * 188 dp and fills the icon, title, subtitle and live badge, and it also adds send-status views. A
 * spinner appears only if the message is still pending 200 ms after binding, and the view tag lets
 * the check skip rows that have since been rebound. A failure icon forwards taps to
 * msgEvent.onErrorClick.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.JoinGroupCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.JoinGroupMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Registered for JOIN_GROUP on the send side, so MessageHolderHelper picks this holder when the
 * message is outgoing.
 */
@MessageHolderAnnotation(event = JoinGroupMsgEvent.class, messageType = MessageType.JOIN_GROUP, send = true)
public class JoinGroupSendMessageHolder extends CommonMessageHolder {
    WdImageView iv_group_icon;
    TextView tv_group_title;
    WdImageView iv_icon_living;
    TextView tv_group_state;
    ImageView wdb_talk_fail_status;
    ProgressBar wdb_talk_sending_status;
    View wdb_talk_chat_item_view_container;

    public JoinGroupSendMessageHolder(View itemView) {
        super(itemView);
        iv_group_icon = itemView.findViewById(R.id.iv_group_icon);
        tv_group_title = itemView.findViewById(R.id.tv_group_title);
        iv_icon_living = itemView.findViewById(R.id.iv_icon_living);
        tv_group_state = itemView.findViewById(R.id.tv_group_state);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = itemView.findViewById(R.id.wdb_talk_sending_status);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        // Set once per inflated row, since the 188 dp width does not depend on the bound message.
        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        layoutParams.width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188.0F);
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);
    }

    @Override
    public void bindData(int position, View view, ViewGroup viewGroup,final Message message) {
        super.bindData(position, view, viewGroup, message);
        // The tag records which message the row currently shows, and the delayed check below
        // compares against it by identity.
        wdb_talk_sending_status.setTag(message);
        // status 0 and 1: message still in progress; show the spinner only if it is still pending after a short delay
        if (message.getStatus() == 0 || 1 == message.getStatus()) {
            // Worked case: bound at 0 ms with status 1, the spinner shows at 200 ms only if the
            // row still holds the same message and its status is still 0 or 1. If the row is
            // rebound to another message at 100 ms, the tag differs and nothing happens. If the
            // status changes to any other value in the meantime, the spinner's visibility is left
            // untouched.
            TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wdb_talk_sending_status.getTag() == message
                            && (message.getStatus() == 0 || 1 == message.getStatus())) {
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            }, 200L);
        } else {
            // Settled messages hide the spinner at once; this also clears a spinner that an
            // earlier bind of this row left visible.
            wdb_talk_sending_status.setVisibility(View.GONE);
        }

        // status 3: sending failed
        if (3 == message.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            // Rebuilt on each bind so the tap reports the message now bound; onErrorClick receives
            // the long-click event data.
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }

        // Only JoinGroupCardMessageContent fills the card; any other content leaves the card views
        // and listeners as an earlier bind set them, while the status views above are still
        // updated.
        if (message.getMessageContent() instanceof JoinGroupCardMessageContent) {
            JoinGroupCardMessageContent messageContent = (JoinGroupCardMessageContent) message.getMessageContent();
            iv_group_icon.load(messageContent.getImage());
            tv_group_title.setText(messageContent.getTitle());
            tv_group_state.setText(messageContent.getSubTitle());
            iv_icon_living.load(R.drawable.wdb_talk_ic_chat_living);
            iv_icon_living.setVisibility(View.VISIBLE);

            wdb_talk_chat_item_view_container.setOnClickListener(v -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v.getContext(), buildClickEventData(message));
                }
            });

            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null)
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
                    // Returning true consumes the long press, so the container's click
                    // listener does not also fire.
                    return true;
                }
            });
        }
    }
}
