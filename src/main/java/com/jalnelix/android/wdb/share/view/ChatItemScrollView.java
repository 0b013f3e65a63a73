/*
 * Shows chat conversations in a horizontal row for sharing. setShareItems stores the two click
 * listeners and caps the list at ten entries before handing it to the base class's setDatas. The
 * overridden hooks build one ChatUserView per conversation and a separate "more" entry.
 * Conversation taps go to chatClick, which is read at click time. The more entry gets itemClick as
 * it stood when that view was created.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.lib.im.IMConversation;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.ChatClickListener;

import java.util.List;

public class ChatItemScrollView extends HomeHorizontalScrollView<IMConversation, ChatUserView> {

    public View.OnClickListener itemClick;
    public ChatClickListener chatClick;
    private static final int MAX_SIZE = 10;
    public List<IMConversation> list;

    public ChatItemScrollView(Context context) {
        this(context, null);
    }

    public ChatItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With 15 conversations the list becomes its first 10 (a subList view backed by the caller's
     * list) and the count passed is 11. With 6 conversations and realDataSize 20 the count is 7.
     * With 6 and realDataSize 6 only the list is passed. A null or empty list makes no call to
     * setDatas at all.
     */
    public void setShareItems(List<IMConversation> list, View.OnClickListener itemClick, ChatClickListener chatClick,
                              int realDataSize) {
        this.list = list;
        this.itemClick = itemClick;
        this.chatClick = chatClick;

        if (this.list != null && !this.list.isEmpty()) {
            if (this.list.size() >= MAX_SIZE) {
                this.list = this.list.subList(0, MAX_SIZE);
                super.setDatas(MAX_SIZE + 1, this.list);
            } else {
                if (realDataSize >= MAX_SIZE) {
                    super.setDatas(this.list.size() + 1, this.list);
                } else {
                    super.setDatas(this.list);
                }
            }
        }
    }

    @Override
    public ChatUserView createChildView(Context context, int position) {
        ChatUserView view = new ChatUserView(context, position);
        view.setTag(1299);
        return view;
    }


    @Override
    public void updateView(ChatUserView view, final IMConversation data, final int position) {
        // A conversation without a participant leaves the view untouched: no info and no new
        // listener.
        if (data != null && data.mParticipant != null) {
            view.setShareInfo(data.mParticipant);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatClick != null) {
                        // The conversation bound to this view when it was updated is passed on.
                        chatClick.onChatClick(data);
                    }
                }
            });
        }

    }

    @Override
    public View createMoreView(Context context, int position) {
        ShareView shareView = new ShareView(getContext(), 10);
        shareView.setShareInfo(R.drawable.wdb_share_ic_more, "更多");
        shareView.setTag(15);
        shareView.setOnClickListener(itemClick);
        return shareView;
    }
}
