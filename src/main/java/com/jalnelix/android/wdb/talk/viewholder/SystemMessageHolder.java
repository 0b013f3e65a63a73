/*
 * Renders a system message as centered text, an optional group-introduction line and an optional
 * relative timestamp header. Each part is styled from the conversation's theme. bindData looks up
 * the conversation by the message's group id in ConversationManager. When it is found,
 * setContentBg and setTimeTextBg choose colors and backgrounds, with a separate look for purple
 * chats whose chat background has been changed. A message that carries a jump URL gets its link
 * text appended as a UrlClick span that navigates on tap.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.conversation.message.SystemMessageContent;
import com.jalnelix.android.wdb.talk.ui.event.TextMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.ConversationTextView;
import com.jalnelix.android.wdb.talk.util.RelativeTimeFormatter;

@MessageHolderAnnotation(event = TextMsgEvent.class, messageType = MessageType.SYSTEM)
public class SystemMessageHolder extends BaseMessageHolder<Message> {

    ConversationTextView tv_message_content;
    ConversationTextView tv_message_content_sub;
    RelativeLayout rl_chat_item_top_container;
    TextView tv_timestamp;

    public SystemMessageHolder(View view) {
        super(view);

        tv_message_content = view.findViewById(R.id.tv_message_content);
        tv_message_content_sub = view.findViewById(R.id.tv_message_content_sub);
        rl_chat_item_top_container = view.findViewById(R.id.rl_chat_item_top_container);
        tv_timestamp = view.findViewById(R.id.tv_timestamp);
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, Message message) {
        super.bindData(position, view, parent, message);
        // This stays null when the manager has no conversation for the group id, and all theme
        // styling below is then skipped.
        Conversation conversation = null;

        if (ConversationManager.INSTANCE.getConversation(message.getGroupId()) != null) {
            conversation = ConversationManager.INSTANCE.getConversation(message.getGroupId());
        }

        message.getMessageContent();
        // All content binding, including the timestamp header, happens only for
        // SystemMessageContent.
        if (message.getMessageContent() instanceof SystemMessageContent) {
            if(conversation != null) {
                setContentBg(conversation, tv_message_content);
            }
            SystemMessageContent systemMessageContent = (SystemMessageContent) message.getMessageContent();
            String jumpUrl = systemMessageContent.getJumpUrl();
            if(TextUtils.isEmpty(jumpUrl)){
                tv_message_content.setText(message.getMessageContent().getMessageBody());
            }else{
                // In the link case the text is rebuilt from empty as the message data, a space,
                // then the link text. For example, "Order updated" + " " + "View". The span covers
                // only the link text, and LinkMovementMethod is needed for the ClickableSpan to
                // receive taps.
                tv_message_content.setText("");
                SpannableString spannableString = new SpannableString(systemMessageContent.getLinkUrlText());
                UrlClick clickSpan = new UrlClick(systemMessageContent.getJumpUrl(),systemMessageContent.getColor(view.getContext()));
                spannableString.setSpan(clickSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_message_content.append(message.getMessageData());
                tv_message_content.append(" ");
                tv_message_content.append(spannableString);
                tv_message_content.setMovementMethod(LinkMovementMethod.getInstance());
            }


            int msgSubType = message.getMessageSubType();
            Object introduce = message.getMessageContent().getDetail("groupIntroduction");
            String introduceStr = introduce == null ? null : introduce.toString();


            // The introduction line appears only for sub type 1000 with a non-empty
            // groupIntroduction detail, and is prefixed by a fixed label. Any other case hides it,
            // so a recycled row does not show an old introduction.
            if (msgSubType == 1000
                    && !TextUtils.isEmpty(introduceStr)) {
                if (conversation != null) {
                    setContentBg(conversation, tv_message_content_sub);
                }
                tv_message_content_sub.setVisibility(View.VISIBLE);
                tv_message_content_sub.setText("");
                tv_message_content_sub.append("群简介:");
                tv_message_content_sub.append(introduceStr);
            } else {
                tv_message_content_sub.setVisibility(View.GONE);
            }

            // The listener decides from the position and timestamp whether this row shows the time
            // header. The whole top container is toggled, not just the text.
            if(mIMessageListener.isShowTime(position, message.getTimestamp())){
                if (conversation != null) {
                    setTimeTextBg(conversation, tv_timestamp);
                }
                // Relative time is measured against the clock at bind time, so the text changes
                // only when the row is rebound.
                tv_timestamp.setText(RelativeTimeFormatter.formatRelativeTime(System.currentTimeMillis(), message.getTimestamp()));
                rl_chat_item_top_container.setVisibility(View.VISIBLE);
            }else {
                rl_chat_item_top_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Purple chats with a changed chat background get white text on the time-bubble drawable.
     * Every other case gets 0xff999999 grey text on the system message selector.
     */
    private void setContentBg(Conversation conversation, TextView textView) {
        if (conversation.isPurpleTalk() && conversation.getBChangeChatBg()) {
            textView.setTextColor(0xffffffff);
            textView.setBackground(ResourcesCompat.getDrawable(textView.getContext().getResources(), R.drawable.wdb_talk_cart_time_bg, null));
        } else {
            textView.setTextColor(0xff999999);
            textView.setBackground(ResourcesCompat.getDrawable(textView.getContext().getResources(), R.drawable.wdb_talk_chat_msg_item_system_selector, null));
        }
    }

    /**
     * Uses the same purple-theme condition as setContentBg. Otherwise the text is 0xffc0c0c0 light
     * grey on a fully transparent background, so the timestamp has no bubble.
     */
    private void setTimeTextBg(Conversation conversation, TextView textView) {
        if (conversation.isPurpleTalk() && conversation.getBChangeChatBg()) {
            textView.setTextColor(0xffffffff);
            textView.setBackground(ResourcesCompat.getDrawable(textView.getContext().getResources(), R.drawable.wdb_talk_cart_time_bg, null));
        } else {
            textView.setTextColor(0xffc0c0c0);
            textView.setBackgroundColor(0x00000000);
        }
    }

    /**
     * A clickable span for the system message link. text holds the jump URL, not display text, and
     * color is the content's link color.
     */
    static class UrlClick extends ClickableSpan {
        private String text;
        private int color;

        UrlClick(String text,int color) {
            this.text = text;
            this.color=color;
        }

        @Override
        public void onClick(View widget) {
            // Navigates with the application context, not the context of the tapped widget.
            Nav.from(AppUtil.getAppContext()).toUri(text);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link color and underline first, and both are then
            // overridden.
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false); // 去掉下划线
        }

    }

}
