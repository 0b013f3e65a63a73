package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.nav.Nav;

/**
 * 评论@的会话item：点开评论消息页，并清掉这个会话的未读
 */
public class CommentContactItemView extends CContactItemView {

    @Override
    public void onItemClick(Context context, IMConversation explorerContact) {
        if (explorerContact != null && explorerContact.mParticipant != null) {
            Nav.from(context).toUri("weidianbuyer://wdb/dynamic/message_comment");
            IMChatManager.getInstance().clearUnreadCound(explorerContact.mParticipant.mId);
        }
    }
}
