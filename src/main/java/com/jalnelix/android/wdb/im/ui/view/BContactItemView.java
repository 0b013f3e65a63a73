package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.nav.Nav;

/**
 * 采购通知的会话item：点开通知消息页，并清掉这个会话的未读
 */
public class BContactItemView extends CContactItemView {

    @Override
    public void onItemClick(Context context, IMConversation explorerContact) {
        if (explorerContact != null && explorerContact.mParticipant != null) {
            Nav.from(context).toUri("weidianbuyer://wdb/im_group_message?type=buytip&title=" + explorerContact.mParticipant.mName);
            IMChatManager.getInstance().clearUnreadCound(explorerContact.mParticipant.mId);
        }
    }
}
