/*
 * Binds a progress-summary card message with a title, an optional subtitle, a wrapped grid of
 * round avatar images and an optional action button. Its annotation registers it for
 * PROGRESS_SUMMARY messages with send set to false and EventCardMsgEvent. The constructor fixes
 * the card width once, and bindData reads that width back to work out how many avatars fit in each
 * row.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.conversation.message.ProgressSummaryCardContent;
import com.jalnelix.android.wdb.talk.ui.event.EventCardMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.jalnelix.android.wdb.talk.util.DebugLabelUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.drawable.RoundCornerDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 带进度卡片消息
 */
@MessageHolderAnnotation(event = EventCardMsgEvent.class, messageType = MessageType.PROGRESS_SUMMARY, send = false)
public class ProgressSummaryCardHolder extends CommonMessageHolder {

    View wdb_talk_chat_item_view_container;

    TextView tv_progress_title;

    EmojiableTextView tv_progress_sub_title;
    FlexboxLayout fl_top_users;
    TextView btn_progress_action;

    public ProgressSummaryCardHolder(View view) {
        super(view);

        wdb_talk_chat_item_view_container = view.findViewById(R.id.wdb_talk_chat_item_view_container);
        tv_progress_title = view.findViewById(R.id.tv_progress_title);
        tv_progress_sub_title = view.findViewById(R.id.tv_progress_sub_title);
        fl_top_users = view.findViewById(R.id.fl_top_users);
        btn_progress_action = view.findViewById(R.id.btn_progress_action);

        ViewGroup.LayoutParams layoutParams = wdb_talk_chat_item_view_container.getLayoutParams();
        // The card width is the screen width minus 126dp. It is computed once, at construction, so
        // later binds do not change it.
        layoutParams.width = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 126);
        wdb_talk_chat_item_view_container.setLayoutParams(layoutParams);
        // setClipToOutline clips children, such as the avatar grid, to the outline that the
        // default provider takes from this rounded background.
        wdb_talk_chat_item_view_container.setBackground(new RoundCornerDrawable(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12f)));
        wdb_talk_chat_item_view_container.setClipToOutline(true);
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, Message message) {
        super.bindData(position, view, parent, message);

        // Returns before touching any view when the message is null or its content is not a
        // ProgressSummaryCardContent, which includes null content.
        if (message == null || !(message.getMessageContent() instanceof ProgressSummaryCardContent)) {
            return;
        }

        ProgressSummaryCardContent messageContent = (ProgressSummaryCardContent) message.getMessageContent();
        if (messageContent == null) {
            return;
        }

        // A null title becomes an empty string, so the previous title is always replaced.
        String title = messageContent.getTitle() != null ? messageContent.getTitle() : "";
        SpannableString spannableString = new SpannableString(title);
        tv_progress_title.setText(spannableString);

        if (TextUtils.isEmpty(messageContent.getSubTitle())) {
            tv_progress_sub_title.setVisibility(View.GONE);
        } else {
            tv_progress_sub_title.setVisibility(View.VISIBLE);
            tv_progress_sub_title.setText(messageContent.getSubTitle());
        }

        // Avatars from the previous bind are removed first; without this, a recycled holder would
        // keep adding children.
        fl_top_users.removeAllViews();
        List<String> imageList = messageContent.getImageList();
        if (imageList != null && !imageList.isEmpty()) {
            fl_top_users.setVisibility(View.VISIBLE);
            int childSize = AppUtil.DensityUtil.dip2px(itemView.getContext(), 30);
            int horizontalSpacing = AppUtil.DensityUtil.dip2px(itemView.getContext(), 9);
            // The usable row width is the fixed card width minus 12dp on each side.
            int cardWidth = wdb_talk_chat_item_view_container.getLayoutParams().width
                    - AppUtil.DensityUtil.dip2px(itemView.getContext(), 12 * 2);
            // In a row, n items take n*child + (n-1)*spacing, so n = (width + spacing) / (child +
            // spacing), floored and at least 1. With cardWidth 630px, childSize 90px and spacing
            // 27px, that is 657/117 = 5 columns.
            int spanCount = Math.max(1, (cardWidth + horizontalSpacing) / (childSize + horizontalSpacing));
            // Only the first 12 entries are considered, and empty URLs among them are dropped, so
            // fewer than 12 may show even when the list is longer.
            int maxCount = Math.min(imageList.size(), 12);
            List<String> validUrls = new ArrayList<>(maxCount);
            for (int i = 0; i < maxCount; i++) {
                String imageUrl = imageList.get(i);
                if (!TextUtils.isEmpty(imageUrl)) {
                    validUrls.add(imageUrl);
                }
            }
            int validCount = validUrls.size();
            if (validCount == 0) {
                fl_top_users.setVisibility(View.GONE);
            } else {
                int lastIndex = validCount - 1;
                // This is the index where the last row starts. With 5 columns and 7 URLs,
                // lastIndex is 6 and lastRowStart is (6/5)*5 = 5.
                int lastRowStart = (lastIndex / spanCount) * spanCount;
                for (int i = 0; i < validCount; i++) {
                    String imageUrl = validUrls.get(i);
                    WdImageView imageView = new WdImageView(itemView.getContext());
                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(childSize, childSize);
                    boolean isLastChild = i == lastIndex;
                    boolean isLastChildInRow = isLastChild || ((i + 1) % spanCount) == 0;
                    // The right margin is dropped on the last item of each row and on the final
                    // item, and the bottom margin is dropped for the last row. In the example,
                    // items 4 and 6 get no right margin, and items 0 to 4 keep a bottom margin.
                    params.setMargins(0, 0, isLastChildInRow ? 0 : horizontalSpacing, i >= lastRowStart ? 0 : horizontalSpacing);
                    imageView.setLayoutParams(params);
                    imageView.setRoundAsCircle(-1, 1);
                    imageView.load(imageUrl);
                    fl_top_users.addView(imageView);
                }
            }
        } else {
            fl_top_users.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(messageContent.getBtnText())) {
            btn_progress_action.setVisibility(View.VISIBLE);
            btn_progress_action.setText(messageContent.getBtnText());
            // The listener is replaced on each bind and captures this bind's message. Clicks are
            // ignored while msgEvent is null.
            btn_progress_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onClick(v.getContext(), buildClickEventData(message));
                    }
                }
            });
        } else {
            btn_progress_action.setVisibility(View.GONE);
        }

        DebugLabelUtil.showDebugLabel(wdb_talk_chat_item_view_container, MessageType.PROGRESS_SUMMARY);
    }

}
