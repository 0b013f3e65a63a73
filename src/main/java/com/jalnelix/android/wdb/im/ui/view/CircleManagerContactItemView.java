package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;

/**
 * 空间管理员列表cell
 */
public class CircleManagerContactItemView extends CContactItemView {

    /**
     * Opens the daily message page for scope 35 with the participant id, the remind flag as
     * blocked and the name as title. It then clears unread and records a contactPerson click with
     * the name.
     */
    @Override
    public void onItemClick(Context context, IMConversation explorerContact) {
        if(explorerContact != null && explorerContact.mParticipant != null){
            StringBuffer url = new StringBuffer();
            url.append("weidianbuyer://wdb/dynamic/message_daily?scopeId=35")
                    .append("&conversationUid=").append(explorerContact.mParticipant.mId)
                    .append("&blocked=").append(explorerContact.getRemindFlag())
                    .append("&title=").append(explorerContact.mParticipant.mName);
            Nav.from(context).toUri(url.toString());
            IMChatManager.getInstance().clearUnreadCound(explorerContact.mParticipant.mId);

            HashMap<String, Object> map = new HashMap<>(1);
            map.put("name", explorerContact.mParticipant.mName);
            WDUT.trackClickEvent("contactPerson", map);
        }
    }
}
