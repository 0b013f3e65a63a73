/*
 * Renders a person card the user sent, with the same card binding as the received version plus
 * delivery status. Status 0 or 1 shows a progress spinner, but only after a 200 ms delay. Status 3
 * shows a failure icon whose click goes to msgEvent.onErrorClick. boundData records the message
 * last bound here. The delayed spinner task and the async background bitmap both check it, so a
 * holder reused for another message ignores late results.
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
import com.jalnelix.android.wdb.talk.conversation.message.PersonCardMessageContent;
import com.jalnelix.android.wdb.talk.ui.event.PersonMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 个人卡片（自己发的消息样式）。
 */
@MessageHolderAnnotation(send = true, messageType = MessageType.PERSON, event = PersonMsgEvent.class)
public class PersonSendMessageHolder extends CommonMessageHolder {

    TextView tv_person_title;

    TextView tv_person_sub_title;

    TextView tv_person_creatorTalent;

    WdImageView iv_person_bg;

    WdImageView iv_person_icon;

    ImageView wdb_talk_fail_status;

    ProgressBar wdb_talk_sending_status;

    View wdb_talk_chat_item_view_container;

    /**
     * Compared by reference inside the delayed runnable and the bitmap callback.
     */
    private Message boundData;


    public PersonSendMessageHolder(View itemView) {
        super(itemView);
        tv_person_title = itemView.findViewById(R.id.tv_person_title);
        tv_person_sub_title = itemView.findViewById(R.id.tv_person_sub_title);
        tv_person_creatorTalent = itemView.findViewById(R.id.tv_person_creatorTalent);
        iv_person_bg = itemView.findViewById(R.id.iv_person_bg);
        iv_person_icon = itemView.findViewById(R.id.iv_person_icon);
        wdb_talk_fail_status = itemView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = itemView.findViewById(R.id.wdb_talk_sending_status);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        // Rounds only the top corners by 12 dp, matching the received card.
        iv_person_bg.setCornersRadius(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), 0, 0);
    }

    @Override
    public void bindData(int pos, View v, ViewGroup parent, final Message data) {
        super.bindData(pos, v, parent, data);
        // Must be set before posting the delayed task and the bitmap load, because both compare
        // against it.
        boundData = data;


        // Statuses 0 and 1 delay the spinner by 200 ms, so a message that leaves those states
        // within that time never shows it. Any other status hides the spinner at once.
        if (data.getStatus() == 0 || 1 == data.getStatus()){
            TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the delay: if the holder now shows another message, or
                    // this message's status has moved past 0 and 1, the spinner is not shown.
                    if (boundData == data && (data.getStatus() == 0 || 1 == data.getStatus())){
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);

        }else {
            wdb_talk_sending_status.setVisibility(View.GONE);
        }


        // Only status 3 shows the failure icon. Its click passes the same event data as a long
        // press, built by buildLongClickEventData, to onErrorClick.
        if (3 == data.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(data));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }
        // The card content binding below is the same as in PersonReceiveMessageHolder. Non-person
        // content leaves the card views as a previous bind set them.
        if (data.getMessageContent() instanceof PersonCardMessageContent) {
            PersonCardMessageContent personCardMessageContent = (PersonCardMessageContent) data.getMessageContent();
            tv_person_title.setText(personCardMessageContent.getTitle());
            FontUtils.changeViewFont(tv_person_title, Typeface.BOLD);

            tv_person_sub_title.setText(personCardMessageContent.getSubTitle());

            if (TextUtils.isEmpty(personCardMessageContent.getCreatorTalent())) {
                tv_person_creatorTalent.setVisibility(View.GONE);
            } else {
                tv_person_creatorTalent.setVisibility(View.VISIBLE);
                tv_person_creatorTalent.setText(personCardMessageContent.getCreatorTalent());
            }

            iv_person_icon.load(personCardMessageContent.getImage());
            if (TextUtils.isEmpty(personCardMessageContent.getBgImage())) {
                // With no background image, a 188 × 94 dp bitmap is built from the icon image. A
                // null bitmap leaves the background empty.
                iv_person_bg.setImageDrawable(null);
                TalkUtils.loadFrontImg(personCardMessageContent.getImage(), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 188), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 94), new TalkUtils.BitmapCallback() {
                    @Override
                    public void callback(Bitmap bitmap) {
                        // Skips null bitmaps and bitmaps that arrive after the holder has been
                        // rebound to another message.
                        if (bitmap != null && boundData == data) {
                            iv_person_bg.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                iv_person_bg.load(personCardMessageContent.getBgImage());
            }

            // msgEvent is read at click time, so a null handler makes the click do nothing.
            wdb_talk_chat_item_view_container.setOnClickListener(v1 -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v1.getContext(), buildClickEventData(data));
                }
            });

            // Unlike the received card, this always consumes the long press, even when msgEvent is
            // null.
            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(data));
                    }
                    // Returning true reports the long press as consumed.
                    return true;
                }
            });

        }
    }
}
