/*
 * Binds a received text message in one of two forms. Subtype 1 shows the group-notice container
 * with a width-capped text, and any other subtype shows the plain bubble. Long presses in either
 * form go to msgEvent. After binding, mIMessageListener.isShowAnimator(position) decides between
 * flashing the visible view's background through atItemAnimator and resetting the bubble's normal
 * selector. The animator saves the view's background first and puts it back when it ends or is
 * cancelled.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.TextMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.ConversationTextView;

/**
 * 文本类消息
 */
@MessageHolderAnnotation(event = TextMsgEvent.class,
        messageType = MessageType.TEXT,
        send = false)
public class TextReceiveMessageHolder extends CommonMessageHolder {
    ConversationTextView wdb_talk_msg_content;
    ConversationTextView group_notice_msg_content;
    View group_notice_container;

    public TextReceiveMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_content = itemView.findViewById(R.id.wdb_talk_msg_content);
        group_notice_msg_content =itemView.findViewById(R.id.group_notice_msg_content);
        group_notice_container = itemView.findViewById(R.id.group_notice_container);
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, Message item) {
        super.bindData(position, view, parent, item);
        LogUtil.getLogger().d("atItemAnimator--bindData-"+position);
        // Each branch sets the visibility of both views, so a recycled holder switches cleanly
        // between the notice form and the bubble form.
        if(item.getMessageSubType()==1){
            wdb_talk_msg_content.setVisibility(View.GONE);
            group_notice_container.setVisibility(View.VISIBLE);
            // 30 + 60 + 60 = 150dp is taken off the screen width to cap the notice text.
            int maxWidth = AppUtil.getScreenWidth(AppUtil.getAppContext())
                    - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),30 + 60 + 60);
            // New LinearLayout params replace the layout's own on every bind, which requires the
            // notice text's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            group_notice_msg_content.setLayoutParams(params);
            group_notice_msg_content.setText(item.getMessageData());
            group_notice_msg_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(item));
                    }
                    // Returning false leaves the long press unconsumed, so the view's other
                    // long-click handling can still run after msgEvent.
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
        if(mIMessageListener.isShowAnimator(position)){
            atItemAnimator();
        }else {
            // Only the plain bubble's background is reset here, even when the notice form is the
            // one showing.
            wdb_talk_msg_content.setBackgroundResource(R.drawable.wdb_talk_chat_msg_item_receive_selector);
        }
    }

    public void atItemAnimator() {
        // The visible plain bubble is preferred, then the visible notice container; if neither is
        // visible, nothing is animated.
        View animView = wdb_talk_msg_content != null && wdb_talk_msg_content.getVisibility() == View.VISIBLE ?
                wdb_talk_msg_content : group_notice_container != null && group_notice_container.getVisibility() == View.VISIBLE ? group_notice_container : null;
        if(animView == null)return;
        // The background is captured before the animator swaps resources, so the listener can
        // restore the exact original drawable.
        final Drawable background = animView.getBackground();
        // The evaluator returns the start resource for the first half of each cycle and the end
        // resource for the second half. With 600ms cycles that gives normal for 0–300ms, highlight
        // for 300–600ms, and the same again. The symmetric interpolator maps 0.5 to 0.5, so the
        // switch stays at the midpoint.
        ValueAnimator anim = ObjectAnimator.ofObject(animView, "backgroundResource", new TypeEvaluator<Integer>() {
                    @Override
                    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                        return fraction < 0.5f ? startValue : endValue;
                    }
                },
                R.drawable.wdb_talk_chat_msg_item_receive_selector,
                R.drawable.wdb_talk_chat_msg_item_receive_hight_selector);
        anim.setDuration(600);
        // One repeat means two cycles in all, 1200ms, before the end callback restores the
        // background.
        anim.setRepeatCount(1);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatMode(ValueAnimator.RESTART);
        anim.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animView.setBackground(background);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animView.setBackground(background);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        anim.start();
    }
}
