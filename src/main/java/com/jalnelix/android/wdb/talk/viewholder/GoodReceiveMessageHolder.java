/*
 * Renders a received goods card: a square 188dp image over the title and a price line, inside a
 * container of the same fixed width. The constructor fixes all sizes and the image's top corners
 * once; bindData loads the image and text and wires tap and long-press to msgEvent. The price line
 * shrinks its first character and uses the shared price typeface.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.GoodCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.GoodMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Registers this holder for GOOD messages with send = false; the send side is
 * GoodSendMessageHolder, which repeats this binding and adds status icons.
 */
@MessageHolderAnnotation(event = GoodMsgEvent.class, messageType = MessageType.GOOD, send = false)
public class GoodReceiveMessageHolder extends CommonMessageHolder {

    WdImageView iv_good_image;
    TextView tv_good_title;
    TextView tv_good_price;
    View wdb_talk_chat_item_view_container;

    public GoodReceiveMessageHolder(View itemView) {
        super(itemView);
        iv_good_image = itemView.findViewById(R.id.iv_good_image);
        tv_good_title = itemView.findViewById(R.id.tv_good_title);
        tv_good_price = itemView.findViewById(R.id.tv_good_price);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        
        // Both values are converted from dp once; the same size is used for the container width
        // and for both image dimensions.
        int size = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188);
        int cornerRadius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12);
        
        // 设置容器的固定宽度（高度由内容区域和图片的宽高比共同确定）
        ViewGroup.LayoutParams containerParams = wdb_talk_chat_item_view_container.getLayoutParams();
        // Only the width is fixed; the container's height follows the square image plus the text
        // below it.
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
        // The binding runs only for GoodCardMessageContent; data itself is used without a null
        // check.
        if (data.getMessageContent() instanceof GoodCardMessageContent) {
            final GoodCardMessageContent content = (GoodCardMessageContent) data.getMessageContent();
            iv_good_image.load(content.getImage());
            tv_good_title.setText(content.getTitle());
            String subTitle = content.getSubTitle();
            // Only a non-empty subtitle is spanned, which guarantees the span range 0..1 below is
            // inside the text.
            if (!TextUtils.isEmpty(subTitle)) {
                SpannableString spannableString =
                        new SpannableString(subTitle);
                RelativeSizeSpan stackSpan = new RelativeSizeSpan(0.7F);
                // Shrinks only the first character to 70% size; for a subtitle "A99" the "A" is
                // drawn smaller and "99" at full size.
                spannableString.setSpan(stackSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_good_price.setText(spannableString);
            } else {
                tv_good_price.setText("");
            }
            // The typeface is set on every bind, including when the price is empty.
            tv_good_price.setTypeface(AppUtil.getmPriceTypeface());

            wdb_talk_chat_item_view_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onClick(v.getContext(), buildClickEventData(data));
                    }
                }
            });
            // Long-press forwards the anchor view so the handler can position its menu or popup,
            // and always returns true so no tap follows the long press.
            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData
                                (data));
                    }
                    // Returning true reports the long press to the view as consumed.
                    return true;
                }
            });
        }
    }
}
