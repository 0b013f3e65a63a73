/*
 * Binds a received join-group card. The constructor fixes the card container's width at 188 dp
 * once, and each bind fills the group icon, title, subtitle and a fixed live badge from the
 * message's JoinGroupCardMessageContent. Taps and long presses on the container go to the
 * inherited msgEvent with event data built from the bound message.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.JoinGroupCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.JoinGroupMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Registered by MessageHolderHelper for JOIN_GROUP on the receive side; its event map is keyed by
 * message type alone, so this entry and the send-side one write the same slot.
 */
@MessageHolderAnnotation(event = JoinGroupMsgEvent.class, messageType = MessageType.JOIN_GROUP, send = false)
public class JoinGroupReceiveMessageHolder extends CommonMessageHolder {
    WdImageView iv_group_icon;
    TextView tv_group_title;
    WdImageView iv_icon_living;
    TextView tv_group_state;
    View wdb_talk_chat_item_view_container;

    public JoinGroupReceiveMessageHolder(View itemView) {
        super(itemView);
        iv_group_icon = itemView.findViewById(R.id.iv_group_icon);
        tv_group_title = itemView.findViewById(R.id.tv_group_title);
        iv_icon_living = itemView.findViewById(R.id.iv_icon_living);
        tv_group_state = itemView.findViewById(R.id.tv_group_state);

        // The width does not depend on the message, so it is set once per inflated row; dip2px
        // converts the 188 dp to pixels for the screen density.
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        ViewGroup.LayoutParams lp = wdb_talk_chat_item_view_container.getLayoutParams();
        lp.width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188.0F);
        wdb_talk_chat_item_view_container.setLayoutParams(lp);
    }

    @Override
    public void bindData(int position, View view, ViewGroup viewGroup, final Message message) {
        super.bindData(position, view, viewGroup, message);
        // Content of any other class leaves every view and listener as the previous bind set them.
        if (message.getMessageContent() instanceof JoinGroupCardMessageContent) {
            JoinGroupCardMessageContent messageContent = (JoinGroupCardMessageContent) message.getMessageContent();
            iv_group_icon.load(messageContent.getImage());
            tv_group_title.setText(messageContent.getTitle());
            tv_group_state.setText(messageContent.getSubTitle());
            iv_icon_living.load(R.drawable.wdb_talk_ic_chat_living);
            iv_icon_living.setVisibility(View.VISIBLE);

            // A tap sends click event data without the view, while the long press below also
            // passes the pressed view.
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
