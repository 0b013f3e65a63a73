/*
 * Shows a received large-emoji image and forwards long presses to msgEvent. bindData uses the
 * local file instead of the remote URL when the file exists. It stores the chosen URL as a tag on
 * the image view and reloads only when the new URL differs, so rebinding the same message does not
 * restart the image load.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.utils.FileUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.BigEmojiMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

@MessageHolderAnnotation(event = BigEmojiMsgEvent.class, messageType = MessageType.BIG_EMOJI, send = false)
public class BigEmojiReceiveMessageHolder extends CommonMessageHolder {
    WdImageView wdb_talk_msg_big_emoji;

    public BigEmojiReceiveMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_big_emoji = itemView.findViewById(R.id.wdb_talk_msg_big_emoji);
    }

    @Override
    public void bindData(int position, View eventView, ViewGroup parent, Message message) {
        super.bindData(position, eventView, parent, message);
        // The cast assumes BIG_EMOJI messages carry BigEmojiMessageContent; any other content type
        // throws ClassCastException here.
        BigEmojiMessageContent bigEmojiMessageContent = (BigEmojiMessageContent) message.getMessageContent();
        String faceItemUrl = bigEmojiMessageContent.getFaceItemUrl();
        String localFilePath = bigEmojiMessageContent.getFilePath();
        if (FileUtils.isFileExist(localFilePath)) {
            faceItemUrl = "file://" + localFilePath;
        }

        // Empty or null URLs skip loading, and the tag is left at its old value.
        if (!TextUtils.isEmpty(faceItemUrl) && !faceItemUrl.equals(wdb_talk_msg_big_emoji.getTag(R.string.wdb_talk_image_view_key))) {
            wdb_talk_msg_big_emoji.setTag(R.string.wdb_talk_image_view_key, faceItemUrl);
            wdb_talk_msg_big_emoji.load(faceItemUrl);
        }

        wdb_talk_msg_big_emoji.setOnLongClickListener(v -> {

            if (msgEvent != null) {
                msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
            }
            // Returning false leaves the long click unconsumed, so the view's other long-press
            // handling can still run.
            return false;
        });
    }
}
