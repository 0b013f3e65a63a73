package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.CommonCardMsgEvent;

/**
 * A sent card: the received card's binding, plus the sending spinner (statuses 0 and 1) and the
 * failure icon (status 3), whose tap goes to the event's onErrorClick.
 */
@MessageHolderAnnotation(event = CommonCardMsgEvent.class, messageType = MessageType.COMMON_CARD, send = true)
public class DefaultCardSendMessageHolder extends DefaultCardReceiveMessageHolder {

    ImageView wdb_talk_fail_status;
    ProgressBar wdb_talk_sending_status;

    public DefaultCardSendMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = itemView.findViewById(R.id.wdb_talk_sending_status);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message data) {
        super.bindData(position, convertView, parent, data);
        boolean sending = data.getStatus() == 0 || data.getStatus() == 1;
        wdb_talk_sending_status.setVisibility(sending ? View.VISIBLE : View.GONE);
        if (3 == data.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(data));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }
    }
}
