/*
 * Forwards a no-disturb remind notice as a local broadcast to the IM reminder action and skips
 * messages the current user sent. All fields, including noDisturb and userTop, travel in one
 * Bundle under "info". Unlike the plain remind notice, no ordered broadcast is sent, whatever
 * remindFlag holds.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.wdb.talk.TalkInitializer;
import com.jalnelix.android.wdb.talk.util.UserSession;

public class DLinkNoDisturbMessageRemindNotifyContent extends DownStreamLinkMessageContent {
    public int remindFlag;
    public String groupId;
    public int groupType;
    public String groupName;
    public String groupHeadImg;
    public Long serverMsgId;
    public String msgBody;
    public String sendUserId;
    public String sendUserName;
    /**
     * Stays 1 unless the field is assigned.
     */
    public int mergeCount = 1;
    public int userTop;
    public int noDisturb;
    public int imTopGroup;
    public String labelText;
    public int labelLevel;
    public String labelColor;

    @Override
    public void consumMessage() {
        Context mContext = TalkInitializer.INSTANCE.getApplicationContext();
        // Without an application context, nothing is sent.
        if (mContext == null) {
            return;
        }
        // Self-sent messages return before the Bundle is built, so no broadcast of any kind goes
        // out for them.
        if (UserSession.instance.getUserId().equals(sendUserId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putInt("groupType", groupType);
        // putLong unboxes serverMsgId, so it must be non-null here.
        bundle.putLong("serverMsgId", serverMsgId);
        bundle.putString("msgBody", msgBody);
        bundle.putString("sendUserId", sendUserId);
        bundle.putString("sendUserName", sendUserName);
        bundle.putString("groupName", groupName);
        bundle.putString("groupHeadImg", groupHeadImg);
        bundle.putInt("mergeCount", mergeCount);
        bundle.putInt("imTopGroup", imTopGroup);
        bundle.putInt("noDisturb", noDisturb);
        bundle.putInt("userTop", userTop);
        bundle.putString("labelText", labelText);
        bundle.putInt("labelLevel", labelLevel);
        // remindFlag is only passed along in the Bundle; it does not decide whether anything is
        // sent here.
        bundle.putInt("remindFlag", remindFlag);
        bundle.putString("labelColor", labelColor);
        Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.remind.msg");
        intent.putExtra("info", bundle);
        intent.setPackage(mContext.getPackageName());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public String printContent() {
        return sendUserName + " : " + msgBody;
    }
}
