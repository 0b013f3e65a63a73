/*
 * Binds a sent image message in the chat list. It sizes the image view from dimensions that
 * TalkUtils derives from the image URL, loads the image from a remote URL or a local path, and
 * shows a spinner or a failure icon according to the message status. Long presses and taps on the
 * failure icon go to the inherited msgEvent, and a plain tap passes the image URL to reviewImage.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.ImageMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.jalnelix.android.wdb.talk.ui.event.ImageMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * MessageHolderHelper reads this annotation to register the class under the key (IMAGE, default
 * subtype, send side) and to create an ImageMsgEvent for the IMAGE message type.
 */
@MessageHolderAnnotation(event = ImageMsgEvent.class, messageType = MessageType.IMAGE, send = true)
class ImageSendMessageHolder extends CommonMessageHolder {
    WdImageView wdb_talk_msg_image;
    TextView tv_image_progress;
    ProgressBar pb_sending_status;
    ImageView wdb_talk_fail_status;

    public ImageSendMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_image = itemView.findViewById(R.id.wdb_talk_msg_image);
        tv_image_progress = itemView.findViewById(R.id.tv_image_progress);
        pb_sending_status = itemView.findViewById(R.id.pb_sending_status);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
    }

    /**
     * Runs on every bind of a possibly reused row, so each status view is set in both branches and
     * the listeners are replaced so that they capture the current message.
     */
    @Override
    public void bindData(int position, View view, ViewGroup viewGroup, final Message message) {
        super.bindData(position, view, viewGroup, message);
        final ImageMessageContent messageContent = (ImageMessageContent) message.getMessageContent();
        String url = messageContent.getImageUrl();
        ImageSize imageSize = TalkUtils.getImageSize(url);
        float ratio = imageSize.ratio;
        wdb_talk_msg_image.setAspectRatio(ratio);

        ViewGroup.LayoutParams lp = wdb_talk_msg_image.getLayoutParams();
        lp.width = imageSize.width;
        lp.height = imageSize.height;

        // local paths are loaded as file URIs
        final String loadUrl = url.startsWith("http") ? url : "file://" + url;
        wdb_talk_msg_image.load(loadUrl);

        // status 0 and 1: message still in progress
        if (message.getStatus() == 0 || 1 == message.getStatus()) {
            pb_sending_status.setVisibility(View.VISIBLE);
        } else {
            pb_sending_status.setVisibility(View.GONE);
        }

        // status 3: sending failed
        if (3 == message.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            // The failure icon reports the tap through onErrorClick, reusing the long-click event
            // data built from the current message.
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

        wdb_talk_msg_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgEvent != null)
                    msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
                // Returning true consumes the long press, so lifting the finger does not also
                // fire the click listener set below.
                return true;
            }
        });
        // A plain tap opens the image through reviewImage with the URL stored in the message
        // content.
        wdb_talk_msg_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               reviewImage(messageContent.getImageUrl());
            }
        });
    }
}
