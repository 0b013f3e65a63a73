/*
 * Shows a received image message sized from its URL: TalkUtils.getImageSize gives the aspect ratio
 * and the pixel width and height. Paths without an "http" prefix are loaded as local files. A tap
 * opens the image through reviewImage using getImageUrl, and a long press reports to msgEvent.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;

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
 * Registers this holder for IMAGE messages with send = false.
 */
@MessageHolderAnnotation(event = ImageMsgEvent.class, messageType = MessageType.IMAGE, send = false)
public class ImageReceiveMessageHolder extends CommonMessageHolder {

    WdImageView wdb_talk_msg_image;

    public ImageReceiveMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_image = itemView.findViewById(R.id.wdb_talk_msg_image);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, final Message data) {
        super.bindData(position, convertView, parent, data);
        // The cast assumes every message routed here carries ImageMessageContent; no instanceof
        // check is made.
        final ImageMessageContent imageMessageContent = (ImageMessageContent) data.getMessageContent();
        String url = imageMessageContent.getBigUrl();
        // Display size is derived from the big URL string alone; ratio, width and height all come
        // from the returned ImageSize.
        ImageSize size = TalkUtils.getImageSize(url);
        float radio = size.ratio;
        wdb_talk_msg_image.setAspectRatio(radio);
        ViewGroup.LayoutParams layoutParams = wdb_talk_msg_image.getLayoutParams();
        layoutParams.width = size.width;
        layoutParams.height = size.height;
        if (!url.startsWith("http")) {
            url = "file://" + url;
        }

        wdb_talk_msg_image.load(url);
        wdb_talk_msg_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgEvent != null) {
                    msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData
                            (data));
                }
                // Consumes the long press so it is not also handled as a tap.
                return true;
            }
        });

        wdb_talk_msg_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview uses getImageUrl, while the thumbnail above was loaded from
                // getBigUrl.
                reviewImage(imageMessageContent.getImageUrl());
            }
        });
    }

}
