package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;

public class CircleContactItemView extends CContactItemView {

    /**
     * Opens the daily message page for scope 36 with the participant id, the remind flag as
     * blocked and the name as title. It then clears unread and records a contactPerson click.
     */
    @Override
    public void onItemClick(Context context, IMConversation explorerContact) {
        if(explorerContact != null && explorerContact.mParticipant != null){
            StringBuffer url = new StringBuffer();
            url.append("weidianbuyer://wdb/dynamic/message_daily?scopeId=36")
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
