package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.CommonCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.CommonCardMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * A received card (and the fallback for card types above 100 without their own holder): the
 * card's image, title and subtitle; a tap goes to the event (its jump URL), a long press to its menu.
 */
@MessageHolderAnnotation(event = CommonCardMsgEvent.class, messageType = MessageType.COMMON_CARD, send = false)
public class DefaultCardReceiveMessageHolder extends CommonMessageHolder {

    WdImageView iv_card_image;
    TextView tv_card_title;
    TextView tv_card_subtitle;
    View wdb_talk_chat_item_view_container;

    public DefaultCardReceiveMessageHolder(View itemView) {
        super(itemView);
        iv_card_image = itemView.findViewById(R.id.iv_card_image);
        tv_card_title = itemView.findViewById(R.id.tv_card_title);
        tv_card_subtitle = itemView.findViewById(R.id.tv_card_subtitle);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message data) {
        super.bindData(position, convertView, parent, data);
        if (!(data.getMessageContent() instanceof CommonCardMessageContent)) {
            return;
        }
        CommonCardMessageContent content = (CommonCardMessageContent) data.getMessageContent();
        iv_card_image.setVisibility(TextUtils.isEmpty(content.getImage()) ? View.GONE : View.VISIBLE);
        iv_card_image.load(content.getImage());
        tv_card_title.setText(content.getTitle());
        tv_card_subtitle.setText(content.getSubTitle());
        tv_card_subtitle.setVisibility(TextUtils.isEmpty(content.getSubTitle()) ? View.GONE : View.VISIBLE);
        wdb_talk_chat_item_view_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgEvent != null) {
                    msgEvent.onClick(v.getContext(), buildClickEventData(data));
                }
            }
        });
        wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgEvent != null) {
                    msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(data));
                }
                return true;
            }
        });
    }
}
