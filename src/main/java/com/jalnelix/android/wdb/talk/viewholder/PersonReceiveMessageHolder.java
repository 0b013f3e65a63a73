/*
 * Renders a received person card. It shows a bold title, a subtitle, an optional creator-talent
 * line, an icon and a background image. When the message has no background image, one is built
 * asynchronously from the icon URL. boundData holds the message last bound to this holder, so a
 * bitmap that arrives after the holder has been reused for another message is dropped. Clicks and
 * long presses on the container go to msgEvent.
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
import com.jalnelix.android.wdb.talk.conversation.message.PersonCardMessageContent;
import com.jalnelix.android.wdb.talk.ui.event.PersonMsgEvent;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 个人卡片（收到的消息样式）。
 */
@MessageHolderAnnotation(send = false, messageType = MessageType.PERSON, event = PersonMsgEvent.class)
public class PersonReceiveMessageHolder extends CommonMessageHolder {
    TextView tv_person_title;

    TextView tv_person_sub_title;

    TextView tv_person_creatorTalent;

    WdImageView iv_person_bg;

    WdImageView iv_person_icon;

    View wdb_talk_chat_item_view_container;

    /**
     * Compared by reference, not equals, with the message captured by each async callback.
     */
    private Message boundData;

    public PersonReceiveMessageHolder(View itemView) {
        super(itemView);
        tv_person_title = itemView.findViewById(R.id.tv_person_title);
        tv_person_sub_title = itemView.findViewById(R.id.tv_person_sub_title);
        tv_person_creatorTalent = itemView.findViewById(R.id.tv_person_creatorTalent);
        iv_person_bg = itemView.findViewById(R.id.iv_person_bg);
        iv_person_icon = itemView.findViewById(R.id.iv_person_icon);
        wdb_talk_chat_item_view_container = itemView.findViewById(R.id.wdb_talk_chat_item_view_container);
        // Only the top two corners are rounded, by 12 dp; the bottom corners stay square.
        iv_person_bg.setCornersRadius(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), 0, 0);
    }

    @Override
    public void bindData(int pos, View v, ViewGroup parent, final Message data) {
        super.bindData(pos, v, parent, data);
        // Set before any async load starts so the callback check compares against this bind's
        // message.
        boundData = data;
        // For other content types, the card views and container listeners keep whatever a previous
        // bind set.
        if (data.getMessageContent() instanceof PersonCardMessageContent) {
            PersonCardMessageContent personCardMessageContent = (PersonCardMessageContent) data.getMessageContent();
            tv_person_title.setText(personCardMessageContent.getTitle());
            FontUtils.changeViewFont(tv_person_title, Typeface.BOLD);

            tv_person_sub_title.setText(personCardMessageContent.getSubTitle());

            // An empty or null creator talent hides the line instead of showing blank space.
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
                        // Both checks are needed. A null bitmap leaves the view empty, and a
                        // bitmap for a message that is no longer bound would show on the wrong
                        // card.
                        if (bitmap != null && boundData == data) {
                            iv_person_bg.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                // A supplied background image is loaded directly, with no reference check, because
                // the view's own load handles it.
                iv_person_bg.load(personCardMessageContent.getBgImage());
            }

            // msgEvent is read at click time, so a null handler turns the click into a no-op.
            wdb_talk_chat_item_view_container.setOnClickListener(v1 -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v1.getContext(), buildClickEventData(data));
                }
            });

            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(data));
                        return true;
                    }
                    // Without msgEvent, returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }
}
