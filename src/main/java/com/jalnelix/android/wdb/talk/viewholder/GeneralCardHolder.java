/*
 * Renders a received general card: a fixed-width container showing one line of text and an
 * optional action button. The text is the subtitle, falling back to the title when the subtitle is
 * empty; the button appears only when the content supplies button text and forwards taps to
 * msgEvent with this message's click data.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.GeneralCardContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.jalnelix.android.wdb.talk.util.DebugLabelUtil;

/**
 * Registers this holder for GENERAL_CARD messages with send = false; GeneralSendCardHolder reuses
 * it for send = true.
 */
@MessageHolderAnnotation(event = EventCardMsgEvent.class, messageType = MessageType.GENERAL_CARD,
        send = false)
public class GeneralCardHolder extends CommonMessageHolder {

    View wdb_talk_chat_item_view_container;
    EmojiableTextView tv_general_sub_title;
    TextView btn_general_action;

    public GeneralCardHolder(View itemView) {
        super(itemView);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        tv_general_sub_title = itemView.findViewById(R.id.tv_general_sub_title);
        btn_general_action = itemView.findViewById(R.id.btn_general_action);

        // 使用屏幕宽度 - 126dp 作为固定宽度
        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        // Same sizing as the follow card: screen width minus 126dp, set once here because it does
        // not depend on the bound message.
        layoutParams.width = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 100 + 26);
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, Message data) {
        super.bindData(position, convertView, parent, data);

        // Content of another type returns early, leaving the views as the previous bind set them.
        if (data == null || !(data.getMessageContent() instanceof GeneralCardContent)) {
            return;
        }

        GeneralCardContent generalCardContent = (GeneralCardContent) data.getMessageContent();
        if (generalCardContent == null) {
            return;
        }

        // 获取副标题文本，如果为空则使用标题
        String subTitle = generalCardContent.getSubTitle();
        String title = generalCardContent.getTitle();
        // Fallback order: subtitle "Sale ends soon" with title "Notice" shows "Sale ends soon";
        // empty subtitle with title "Notice" shows "Notice"; both empty shows "".
        String displayText = subTitle;
        if (TextUtils.isEmpty(displayText)) {
            displayText = !TextUtils.isEmpty(title) ? title : "";
        }
        tv_general_sub_title.setText(displayText);

        // 处理按钮文本和事件
        String btnText = generalCardContent.getBtnText();
        // Without button text the button is hidden rather than left showing text from a recycled
        // bind.
        if (!TextUtils.isEmpty(btnText)) {
            btn_general_action.setVisibility(View.VISIBLE);
            btn_general_action.setText(btnText);
            // The lambda captures this bind's message, so each rebind replaces it with one for the
            // new message.
            btn_general_action.setOnClickListener(v -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v.getContext(), buildClickEventData(data));
                }
            });
        } else {
            btn_general_action.setVisibility(View.GONE);
        }

        DebugLabelUtil.showDebugLabel(wdb_talk_chat_item_view_container, MessageType.GENERAL_CARD);
    }
}
