/*
 * Binds a shop card message on the send side, registered for SHOP messages with send true. It
 * handles the title, subtitle, icon and background the same way as the receive card, and adds a
 * delayed sending spinner and a failure icon chosen by message status. boundMessage records the
 * message of the latest bind. The delayed spinner runnable and the background bitmap callback both
 * compare against it before touching views, because either can finish after the holder is
 * recycled. The status views are updated before the content check, so they are set even when the
 * content is not a ShopCardMessageContent.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

@MessageHolderAnnotation(event = ShopMsgEvent.class, messageType = MessageType.SHOP, send = true)
public class ShopSendMessageHolder extends CommonMessageHolder {

    TextView tv_shop_title;
    TextView tv_shop_sub_title;
    WdImageView iv_shop_bg;
    WdImageView iv_shop_icon;

    ImageView wdb_talk_fail_status;
    ProgressBar wdb_talk_sending_status;
    View wdb_talk_chat_item_view_container;

    /**
     * Holds the message of the most recent bind; deferred work compares against it by reference.
     */
    private Message boundMessage;

    public ShopSendMessageHolder(View view) {
        super(view);

        tv_shop_title = view.findViewById(R.id.tv_shop_title);
        tv_shop_sub_title = view.findViewById(R.id.tv_shop_sub_title);
        iv_shop_bg = view.findViewById(R.id.iv_shop_bg);
        iv_shop_icon = view.findViewById(R.id.iv_shop_icon);
        wdb_talk_fail_status = view.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = view.findViewById(R.id.wdb_talk_sending_status);
        wdb_talk_chat_item_view_container = view.findViewById(R.id.wdb_talk_chat_item_view_container);
        int radius = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12.0f);
        iv_shop_bg.setCornersRadius(radius, radius, 0, 0);
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, final Message message) {
        super.bindData(position, view, parent, message);
        // This must be assigned before posting the runnable or starting the bitmap load, because
        // both read it later.
        boundMessage = message;

        // status 0 and 1: still sending, the progress shows after a short delay
        if (message.getStatus() == 0 ||
                1 == message.getStatus()) {
            TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs 200ms later on the main thread. It shows the spinner only if the
                    // holder still has the same message and that message is still in status 0 or
                    // 1, so a send that finishes quickly never flashes the spinner.
                    if (boundMessage == message && (message.getStatus() == 0 || 1 == message.getStatus())) {
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        } else {
            // Other statuses hide the spinner at once. A runnable still pending from an earlier
            // bind finds that boundMessage or the status has changed, and does nothing.
            wdb_talk_sending_status.setVisibility(View.GONE);
        }

        // status 3: sending failed
        if (3 == message.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            // Tapping the failure icon reports onErrorClick with the long-click event data, not
            // the click data.
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }

        if (message.getMessageContent() instanceof ShopCardMessageContent) {
            final ShopCardMessageContent messageContent = (ShopCardMessageContent) message.getMessageContent();
            tv_shop_title.setText(messageContent.getTitle());
            FontUtils.changeViewFont(tv_shop_title, Typeface.BOLD);
            tv_shop_sub_title.setText(messageContent.getSubTitle());
            iv_shop_icon.load(messageContent.getImage());

            if (TextUtils.isEmpty(messageContent.getBgImage())) {
                // With no background image, a 188x94dp bitmap is built from the shop icon URL. If
                // the callback gets null, the background stays empty.
                iv_shop_bg.setImageBitmap(null);
                TalkUtils.loadFrontImg(messageContent.getImage(), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 94),
                        new TalkUtils.BitmapCallback() {
                            @Override
                            public void callback(Bitmap bm) {
                                // The bitmap is discarded when the holder has since been rebound
                                // to a different Message object.
                                if (bm != null && boundMessage == message) {
                                    iv_shop_bg.setImageBitmap(bm);
                                }
                            }
                        });
            } else {
                iv_shop_bg.load(messageContent.getBgImage());
            }

            // Both card listeners are replaced on each bind and capture this bind's message. The
            // long press is consumed even when msgEvent is null.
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
