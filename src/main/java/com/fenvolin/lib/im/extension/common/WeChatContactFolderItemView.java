/*
 * Folder row in the contact list. A click opens one of two inner activities, chosen by the
 * participant id, and then moves the folder conversation's clear time past its last message. Taps
 * within 200 ms of the last successful open are ignored, and the do-not-disturb state follows the
 * folder's remind flag.
 */
package com.fenvolin.lib.im.extension.common;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.WeChatFolderConversation;
import com.fenvolin.lib.im.ui.IMInnerActivityManager;

public class WeChatContactFolderItemView extends AbsSpecialBaseContactItemView {
    private long lastClickTime;

    @Override
    public void onItemClick(Context context, IMConversation conv) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime changes only after an activity opens. For example, with the last open at
        // 10000 ms, a tap at 10150 is dropped and a tap at 10250 goes through.
        if (Math.abs(currentTime - lastClickTime) < 200) {
            return;
        }

        int activityID = 0;
        // Only these two participant ids map to activity ids; any other id leaves 0, and the click
        // then does nothing.
        if (conv.mParticipant.mId == 7800000000000000000L) {
            activityID = 274;
        } else if (conv.mParticipant.mId == 7810000000000000000L) {
            activityID = 275;
        }

        if (activityID == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_title", conv.getParticipant().mName);
        IMInnerActivityManager.startActivity(context, activityID, bundle);
        lastClickTime = currentTime;

        //清空聊天记录
        if (conv instanceof WeChatFolderConversation) {
            WeChatFolderConversation wfConv = (WeChatFolderConversation) conv;
            // The clear time is set one unit after the last message time, so the last message and
            // everything before it fall before the clear time.
            wfConv.setClearTime(conv.getLastMsgTime() + 1);
        }
    }

    @Override
    protected boolean isDisturb(IMConversation conv) {
        boolean remindFlag = false;
        if(conv instanceof WeChatFolderConversation) {
            WeChatFolderConversation w = ((WeChatFolderConversation)conv);
            // Only a remind flag of exactly 1 counts as do-not-disturb; a conversation that is not
            // a folder conversation never does.
            remindFlag = (w.getRemindFlag() == 1);
        }
        return remindFlag;
    }

    @Override
    protected int getUnreadCount(IMConversation conversation) {
        return conversation.getUnreadCount();
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.lib_im_recent_top_item_selector;
    }
}
