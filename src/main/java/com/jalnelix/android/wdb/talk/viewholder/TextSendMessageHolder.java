/*
 * Binds a sent text message using the same two forms as the received holder, notice for subtype 1
 * and bubble otherwise, plus send-status indicators. Status 0 or 1 schedules a task on the
 * main-thread handler that shows the progress bar after 200ms, but only if the status is still 0
 * or 1 then. Any other status hides the bar at once. Status 3 shows the failure icon, whose tap
 * sends onErrorClick to msgEvent. At most one delayed task is pending per holder, and each bind
 * cancels it.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.TextMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.ConversationTextView;
import com.jalnelix.android.wdb.talk.util.TalkUtils;

/**
 * 文本消息
 */
@MessageHolderAnnotation(event = TextMsgEvent.class,
        messageType = MessageType.TEXT,
        send = true)
public class TextSendMessageHolder extends CommonMessageHolder {

    ConversationTextView wdb_talk_msg_content;
    ImageView wdb_talk_fail_status;
    ProgressBar wdb_talk_sending_status;
    ConversationTextView group_notice_msg_content;
    View group_notice_container;
    /**
     * Keeps the pending delayed task so that the next bind can cancel it.
     */
    private Runnable sendingStatusTask;

    public TextSendMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_content = itemView.findViewById(R.id.wdb_talk_msg_content);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = itemView.findViewById(R.id.wdb_talk_sending_status);
        group_notice_msg_content =itemView.findViewById(R.id.group_notice_msg_content);
        group_notice_container = itemView.findViewById(R.id.group_notice_container);
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, Message item) {
        super.bindData(position, view, parent, item);

        // Cancelling first stops a task scheduled for an earlier message from showing the spinner
        // on this one.
        if (sendingStatusTask != null) {
            TalkUtils.getMainThreadHandler().removeCallbacks(sendingStatusTask);
            sendingStatusTask = null;
        }

        // This branch only schedules showing the bar and leaves its current visibility unchanged.
        if (0 == item.getStatus() || 1 == item.getStatus()) {
            sendingStatusTask = new Runnable() {
                @Override
                public void run() {
                    // The field is cleared before the check so a later bind does not try to remove
                    // a task that has already run.
                    sendingStatusTask = null;
                    // Status is read again when the task runs. If it left 0 and 1 within the
                    // 200ms, the bar is not made visible.
                    if (item.getStatus() == 0 || 1 == item.getStatus()) {
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            };
            TalkUtils.getMainThreadHandler().postDelayed(sendingStatusTask, 200l);
        } else {
            wdb_talk_sending_status.setVisibility(View.GONE);
        }

        // Only status 3 shows the icon and attaches the listener; every other status hides the
        // icon.
        if (3 == item.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(item));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }

        if(item.getMessageSubType() == 1){
            wdb_talk_msg_content.setVisibility(View.GONE);
            group_notice_container.setVisibility(View.VISIBLE);
            // 30 + 60 + 60 = 150dp is taken off the screen width, the same cap the received holder
            // uses.
            int maxWidth = AppUtil.getScreenWidth(AppUtil.getAppContext())
                    - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),30 + 60 + 60);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            group_notice_msg_content.setLayoutParams(params);
            group_notice_msg_content.setText(item.getMessageData());
            group_notice_msg_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(item));
                    }
                    // Returning false leaves the long press unconsumed after msgEvent has been
                    // notified.
                    return false;
                }
            });
        }else{
            wdb_talk_msg_content.setVisibility(View.VISIBLE);
            group_notice_container.setVisibility(View.GONE);
            wdb_talk_msg_content.setText(item.getMessageData());
            wdb_talk_msg_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(item));
                    }
                    return false;
                }
            });
        }
    }
}
