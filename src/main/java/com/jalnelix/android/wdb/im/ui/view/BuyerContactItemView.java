package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.nav.Nav;

/**
 * 买家提醒的会话item：点开买家消息页，并清掉这个会话的未读
 */
public class BuyerContactItemView extends CContactItemView {

    @Override
    public void onItemClick(Context context, IMConversation explorerContact) {
        if (explorerContact != null && explorerContact.mParticipant != null) {
            Nav.from(context).toUri("weidianbuyer://wdb/dynamic/message_buyer");
            IMChatManager.getInstance().clearUnreadCound(explorerContact.mParticipant.mId);
        }
    }
}
