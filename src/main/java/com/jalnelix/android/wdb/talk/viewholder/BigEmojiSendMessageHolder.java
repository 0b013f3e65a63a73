/*
 * Shows a sent large-emoji image along with its sending state. As on the receive side, it prefers
 * an existing local file over the remote URL and reloads only when the URL differs from the one
 * kept in the view's tag. The message status drives two indicators: a progress bar for statuses 0
 * and 1, and a failure icon for status 3. The failure icon passes taps to msgEvent.onErrorClick,
 * and long presses on the image go to msgEvent.onLongClick.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.lib.utils.FileUtils;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.BigEmojiMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.BigEmojiMsgEvent;
import com.qualator.wdimage.imagelib.view.WdImageView;

@MessageHolderAnnotation(event = BigEmojiMsgEvent.class, messageType = MessageType.BIG_EMOJI, send = true)
class BigEmojiSendMessageHolder extends CommonMessageHolder {
    WdImageView wdb_talk_msg_big_emoji;

    TextView tv_image_progress;

    ProgressBar pb_sending_status;

    ImageView wdb_talk_fail_status;

    public BigEmojiSendMessageHolder(View itemView) {
        super(itemView);
        wdb_talk_msg_big_emoji = itemView.findViewById(R.id.wdb_talk_msg_big_emoji);
        tv_image_progress = itemView.findViewById(R.id.tv_image_progress);
        pb_sending_status = itemView.findViewById(R.id.pb_sending_status);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
    }

    @Override
    public void bindData(int position, View eventView, ViewGroup parent, Message message) {
        super.bindData(position, eventView, parent, message);
        // The cast throws ClassCastException if the content is not BigEmojiMessageContent.
        BigEmojiMessageContent bigEmojiMessageContent = (BigEmojiMessageContent) message.getMessageContent();
        String faceItemUrl = bigEmojiMessageContent.getFaceItemUrl();
        String localFilePath = bigEmojiMessageContent.getFilePath();
        if (FileUtils.isFileExist(localFilePath)) {
            faceItemUrl = "file://" + localFilePath;
        }
        // These debug lines log the server message id with the chosen URL and the URL in the
        // current tag, which helps trace when a load is skipped.
        LogUtil.getLogger().d("BigEmoji--" + message.getServerMsgId() + "--url-->" + faceItemUrl);
        LogUtil.getLogger().d("BigEmoji--" + message.getServerMsgId() + "--tag-->" + wdb_talk_msg_big_emoji.getTag(R.string.wdb_talk_image_view_key));
        // Only null is skipped here, so an empty URL still goes through the tag comparison and can
        // be loaded.
        if (faceItemUrl != null && !faceItemUrl.equals(wdb_talk_msg_big_emoji.getTag(R.string.wdb_talk_image_view_key))) {
            LogUtil.getLogger().d("BigEmoji--" + message.getServerMsgId() + "--different--\n");
            wdb_talk_msg_big_emoji.setTag(R.string.wdb_talk_image_view_key, faceItemUrl);
            wdb_talk_msg_big_emoji.load(faceItemUrl);
        }

        // the progress bar shows for status 0 and 1
        if (message.getStatus() == 0 || 1 == message.getStatus()) {
            pb_sending_status.setVisibility(View.VISIBLE);
        } else {
            pb_sending_status.setVisibility(View.GONE);
        }

        // status 3: sending failed
        if (3 == message.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            // The listener is set only for failed messages; for other statuses the icon is GONE,
            // so a listener from an earlier bind cannot be tapped.
            wdb_talk_fail_status.setOnClickListener(v -> {
                if (msgEvent != null) {
                    // onErrorClick gets the same data that the long-click handler builds for this
                    // message.
                    msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(message));
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }

        // Returning false leaves the long click unconsumed, so other long-press handling on the
        // view can still run.
        wdb_talk_msg_big_emoji.setOnLongClickListener(v -> {
            if (msgEvent != null) {
                msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
            }
            return false;
        });
    }
}
