/*
 * Renders a sent goods card: the same square-image card as the receive side plus a loading spinner
 * and a failure icon driven by the message status. Status 0 or 1 shows the spinner after a 200ms
 * delay, status 3 shows a tappable failure icon that reports to msgEvent.onErrorClick, and other
 * statuses hide both. boundMessage records which message the holder currently shows so a delayed
 * spinner post from an older bind does nothing once the holder is reused.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.GoodCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.GoodMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Registers this holder for GOOD messages with send = true.
 */
@MessageHolderAnnotation(event = GoodMsgEvent.class, messageType = MessageType.GOOD, send = true)
public class GoodSendMessageHolder extends CommonMessageHolder {

    WdImageView iv_good_image;
    TextView tv_good_title;
    TextView tv_good_price;
    ImageView wdb_talk_fail_status;
    ProgressBar wdb_talk_sending_status;
    View wdb_talk_chat_item_view_container;
    /**
     * The message from the most recent bindData; the delayed spinner check compares against it by
     * identity.
     */
    private Message boundMessage;

    public GoodSendMessageHolder(View itemView) {
        super(itemView);
        iv_good_image = itemView.findViewById(R.id.iv_good_image);
        tv_good_title = itemView.findViewById(R.id.tv_good_title);
        tv_good_price = itemView.findViewById(R.id.tv_good_price);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = itemView.findViewById(R.id.wdb_talk_sending_status);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        
        int size = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188);
        int cornerRadius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12);
        
        // 设置容器的固定宽度（高度由内容区域和图片的宽高比共同确定）
        ViewGroup.LayoutParams containerParams = wdb_talk_chat_item_view_container.getLayoutParams();
        containerParams.width = size;
        wdb_talk_chat_item_view_container.setLayoutParams(containerParams);
        
        // 图片使用相同宽度，高度按1:1比例
        ViewGroup.LayoutParams imageParams = iv_good_image.getLayoutParams();
        imageParams.width = size;
        imageParams.height = size;  // 高度 = 宽度，形成1:1比例
        iv_good_image.setLayoutParams(imageParams);
        
        // 只给图片设置上方12dp圆角（因为图片在容器顶部），下方0dp
        iv_good_image.setCornersRadius(cornerRadius, cornerRadius, 0, 0);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message data) {
        super.bindData(position, convertView, parent, data);
        // Must be set before the delayed post so the runnable can tell whether this holder has
        // since been rebound.
        boundMessage = data;
        // For statuses 0 and 1 the spinner is shown only after 200ms, so a message that leaves
        // those statuses quickly never flashes it.
        if (data.getStatus() == 0
                || 1 == data.getStatus()) {
            //显示loading图标
            TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both checks are needed: a rebound holder has a different boundMessage, and a
                    // message whose status moved on within 200ms must not show the spinner.
                    if (boundMessage == data && (data.getStatus() == 0
                    || 1 == data.getStatus())) {
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        } else {
            wdb_talk_sending_status.setVisibility(View.GONE);
        }
        // Status 3 is the only one that shows the failure icon; every other status hides it, so a
        // recycled holder never keeps an old failure icon.
        if (3 == data.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            //显示失败图标
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        // The error tap passes the icon view and long-click event data, not click
                        // data, to onErrorClick.
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(data));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }
        // Content binding mirrors GoodReceiveMessageHolder, so a change to the card
        // has to be made in both.
        if (data.getMessageContent() instanceof GoodCardMessageContent) {
            final GoodCardMessageContent content = (GoodCardMessageContent) data.getMessageContent();
            iv_good_image.load(content.getImage());
            tv_good_title.setText(content.getTitle());
            String subTitle = content.getSubTitle();
            if (!TextUtils.isEmpty(subTitle)) {
                SpannableString spannableString =
                        new SpannableString(subTitle);
                RelativeSizeSpan stackSpan = new RelativeSizeSpan(0.7F);
                spannableString.setSpan(stackSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_good_price.setText(spannableString);
            } else {
                tv_good_price.setText("");
            }
            tv_good_price.setTypeface(AppUtil.getmPriceTypeface());
            wdb_talk_chat_item_view_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onClick(v.getContext(), buildClickEventData(data));
                    }
                }
            });
            // Same long-press handling as the receive holder: the container is the anchor and the
            // press is always consumed.
            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData
                                (data));
                    }
                    // true reports the long press as consumed.
                    return true;
                }
            });
        }
    }
}
