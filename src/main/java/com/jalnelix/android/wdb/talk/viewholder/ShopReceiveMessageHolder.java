/*
 * Binds a shop card message: a bold title, a subtitle, a shop icon and a background image with
 * rounded top corners. Taps and long presses on the card go to msgEvent. The annotation registers
 * it for SHOP messages with send false and ShopMsgEvent. When no background URL is given, the
 * background is filled asynchronously from the icon URL. A per-bind token in currentBgRequest lets
 * a late callback detect that the holder has since been rebound.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.conversation.message.ShopCardMessageContent;
import com.jalnelix.android.wdb.talk.ui.event.ShopMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

@MessageHolderAnnotation(event = ShopMsgEvent.class, messageType = MessageType.SHOP, send = false)
public class ShopReceiveMessageHolder extends CommonMessageHolder {

    TextView tv_shop_title;
    TextView tv_shop_sub_title;
    WdImageView iv_shop_bg;
    WdImageView iv_shop_icon;

    View wdb_talk_chat_item_view_container;

    /**
     * This token marks the latest bind. Every bind that reaches the shop-card branch replaces it,
     * whichever background path it then takes.
     */
    private Object currentBgRequest;

    public ShopReceiveMessageHolder(View view) {
        super(view);

        tv_shop_title = view.findViewById(R.id.tv_shop_title);
        tv_shop_sub_title = view.findViewById(R.id.tv_shop_sub_title);
        iv_shop_bg = view.findViewById(R.id.iv_shop_bg);
        iv_shop_icon = view.findViewById(R.id.iv_shop_icon);
        wdb_talk_chat_item_view_container = view.findViewById(R.id.wdb_talk_chat_item_view_container);
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12.0f);
        // Only the two top corners are rounded to 12dp; the bottom corners stay square.
        iv_shop_bg.setCornersRadius(radius, radius, 0, 0);
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, final Message message) {
        super.bindData(position, view, parent, message);

        // For other content types nothing below runs, including the listener setup.
        if (message.getMessageContent() instanceof ShopCardMessageContent) {
            final ShopCardMessageContent messageContent = (ShopCardMessageContent) message.getMessageContent();
            tv_shop_title.setText(messageContent.getTitle());
            FontUtils.changeViewFont(tv_shop_title, Typeface.BOLD);
            tv_shop_sub_title.setText(messageContent.getSubTitle());
            iv_shop_icon.load(messageContent.getImage());

            final Object bgRequest = new Object();
            // The token is set before either background path, so a bind that uses getBgImage also
            // invalidates any bitmap callback still pending from an earlier bind.
            currentBgRequest = bgRequest;
            if (TextUtils.isEmpty(messageContent.getBgImage())) {
                // With no background image, a 188x94dp bitmap is built from the shop icon URL. If
                // the callback gets null, the background stays empty.
                iv_shop_bg.setImageBitmap(null);
                TalkUtils.loadFrontImg(messageContent.getImage(), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 94),
                        new TalkUtils.BitmapCallback() {
                            @Override
                            public void callback(Bitmap bm) {
                                // The bitmap is applied only if no later bind has replaced the
                                // token, so a stale result arriving at a recycled holder is
                                // discarded.
                                if (bm != null && currentBgRequest == bgRequest) {
                                    iv_shop_bg.setImageBitmap(bm);
                                }
                            }
                        });
            } else {
                iv_shop_bg.load(messageContent.getBgImage());
            }

            // Both card listeners are replaced on each bind and capture this bind's message. Taps
            // are ignored while msgEvent is null.
            wdb_talk_chat_item_view_container.setOnClickListener(v -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v.getContext(), buildClickEventData(message));
                }
            });

            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                    // Returning true consumes the long press after the event has been
                    // forwarded.
                    return true;
                }
            });
        }
    }
}
