/*
 * Turns a remind notice into broadcasts that carry every field in one Bundle under the key "info".
 * A local broadcast goes to the IM reminder action unless the current user sent the message. When
 * remindFlag is 0, an ordered app broadcast goes out as well. The two checks are independent of
 * each other.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.wdb.talk.TalkInitializer;
import com.jalnelix.android.wdb.talk.util.UserSession;

public class DLinkMessageRemindNotifyContent extends DownStreamLinkMessageContent {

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
        bundle.putString("labelText", labelText);
        bundle.putInt("labelLevel", labelLevel);
        bundle.putInt("remindFlag", remindFlag);
        bundle.putString("labelColor", labelColor);

        // Skipping self-sent messages here does not affect the ordered broadcast below, which
        // depends only on remindFlag.
        if (!UserSession.instance.getUserId().equals(sendUserId)) {
            Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.remind.msg");
            intent.putExtra("info", bundle);
            intent.setPackage(mContext.getPackageName());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        if (remindFlag == 0) {
            Intent intent = new Intent("com.jalnelix.android.wdb.talk.remind.msg");
            intent.putExtra("info", bundle);
            intent.setPackage(mContext.getPackageName());
            // Sent through the Context as an ordered broadcast with no required permission and
            // limited to this app's package, so receivers get it one at a time in priority order.
            mContext.sendOrderedBroadcast(intent, null);
        }
    }

    @Override
    public String printContent() {
        return sendUserName + " : " + msgBody;
    }
}
