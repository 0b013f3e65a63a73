/*
 * Handles event card messages by adding to the common handler. A click also opens the card's jump
 * URL, and tracking adds the server message id. Head clicks and head long presses do nothing for
 * robot senders. Recall and quote are disabled, and enableDelete is false in the base class, so
 * the long-press menu list stays empty and no bubble appears.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.conversation.message.EventCardMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.model.UserIdentify;

import java.util.HashMap;

public class EventCardMsgEvent extends CommonMsgEvent {


    @Override
    public HashMap<String, Object> getTrackMap(Message message) {
        HashMap<String, Object> map = super.getTrackMap(message);
        // The server message id is stored as a string alongside the base type and subtype.
        map.put("msgId", String.valueOf(message.getServerMsgId()));
        return map;
    }

    @Override
    public void onClick(Context context, Bundle params) {
        // The base call stores the context and message and sends the card tracking event, so
        // mMessage is ready below.
        super.onClick(context, params);
        if (mMessage == null) {
            return;
        }
        if (mMessage.getMessageContent() instanceof EventCardMessageContent) {
            EventCardMessageContent eventCardMessageContent = (EventCardMessageContent) mMessage.getMessageContent();
            String jumpUrl = eventCardMessageContent.getJumpUrl();
            if (jumpUrl != null && !jumpUrl.isEmpty()) {
                // Navigation uses the application context rather than the clicked context.
                Nav.from(AppUtil.getAppContext()).toUri(jumpUrl);
            }
        }
    }

    @Override
    public void onHeadClick(Context context, View view, Bundle params) {
        // The message is read here only to check the sender for the robot case; the base method
        // reads it again.
        mMessage = (Message) params.getSerializable("key_message");
        if (mMessage == null) {
            return;
        }
        if(mMessage.getSenderInfo() !=null && mMessage.getSenderInfo().getIdentify() ==UserIdentify.ROBOT.code()){
            return;
        }
        super.onHeadClick(context,  view, params);
    }

    @Override
    public boolean onHeadLongClick(Context context, View view, Bundle params) {
        mMessage = (Message) params.getSerializable("key_message");
        if (mMessage == null) {
            // Returns true here, as the base method does.
            return true;
        }
        if(mMessage.getSenderInfo()!=null && mMessage.getSenderInfo().getIdentify() == UserIdentify.ROBOT.code()){
            return true;
        }
        return super.onHeadLongClick(context, view, params);
    }

    @Override
    public boolean enableRecall() {
        return false;
    }

    @Override
    public boolean enableQuote() {
        return false;
    }
}
