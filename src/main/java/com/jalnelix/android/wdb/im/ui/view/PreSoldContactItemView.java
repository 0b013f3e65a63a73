/*
 * Contact-list row for the pre-sale message entry. A click opens the pre-sale message page, clears
 * the conversation's unread count by participant id, and tracks a contactPerson click with the
 * participant's name.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;

import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;

public class PreSoldContactItemView extends CContactItemView {

    /**
     * 条目点击事件
     */
    @Override
    public void onItemClick(Context context, IMConversation conversation) {
        // Rows without a conversation or participant ignore clicks.
        if (conversation != null && conversation.mParticipant != null) {

            StringBuffer sbUrl = new StringBuffer().append("weidianbuyer://wdb/dynamic/message_presell");

            Nav.from(context).toUri(sbUrl.toString());

            // 一键已读
            IMChatManager.getInstance().clearUnreadCound(conversation.mParticipant.mId);

            // ut
            HashMap<String, Object> args = new HashMap<>(1);
            args.put("name", conversation.mParticipant.mName);
            WDUT.trackClickEvent("contactPerson", args);
        }
    }
}
