/*
 * Turns a downstream group-change notice into a local broadcast inside the app. consumMessage
 * picks one handler per known changeType. Each handler builds a Bundle from changeContent, adds
 * groupInfo's image, logo and name, and usually adds last-message fields through putLastMessage.
 * It then sends the Bundle as extra "info" under a type-specific action through
 * LocalBroadcastManager. Nothing is sent when changeType or changeContent is null, when the type
 * is unknown, or when TalkInitializer has no application context.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.talk.TalkInitializer;
import com.jalnelix.android.wdb.talk.util.UserSession;

public class DLinkOnlineChangeRemindNotifyContent extends DownStreamLinkMessageContent {
    /**
     * change type:  群资料变动: group_change_notify ；
     * 群成员变动: group_member_change_notify ；
     * 群禁言变动: group_banned_notify; 撤回: msg_recall_notify
     */
    public String changeType;

    /**
     * 变动详情描述
     */
    public JSONObject changeContent;

    /**
     * Optional; when set, putLastMessage copies its sender, data, server id and time into the
     * broadcast, except for no-disturb changes.
     */
    public JSONObject lastMessage;

    /**
     * Optional; when set, every handler copies groupImg, groupLogo and groupName from it into the
     * bundle.
     */
    public JSONObject groupInfo;


    @Override
    public void consumMessage() {
        // Both fields are dereferenced by every path below, so a notice missing either is dropped
        // here.
        if(changeType == null || changeContent == null){
            return;
        }
        // The null check above also matters because a switch on a null String throws
        // NullPointerException.
        switch (changeType) {
            case "group_change_notify":
                handleGroupChangeNotify();
                break;
            case "group_member_change_notify":
                handleGroupMemberChangeNotify();
                break;
            case "group_banned_notify"://群内禁言变化
                handleGroupBannedNotify();
                break;
            case "msg_recall_notify"://消息撤回变动
                handleMsgRecallNotify();
                break;
            // Unrecognised change types produce no broadcast.
            default:

                break;
        }

    }

    /**
     * Sends group profile fields (name, headUrl, theme) under the group.info.change action;
     * missing keys are stored as null strings.
     */
    private void handleGroupChangeNotify() {
        // LocalBroadcastManager needs a context, so without the application context the notice is
        // dropped.
        Application application = TalkInitializer.INSTANCE.getApplicationContext();
        if (application == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("groupId", changeContent.getString("groupId"));
        data.putString("name", changeContent.getString("name"));
        data.putString("headUrl", changeContent.getString("headUrl"));
        data.putString("theme", changeContent.getString("theme"));
        if(this.groupInfo != null){
            data.putString("groupImg", this.groupInfo.getString("groupImg"));
            data.putString("groupLogo", this.groupInfo.getString("groupLogo"));
            data.putString("groupName", this.groupInfo.getString("groupName"));
        }
        putLastMessage(data);
        Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.group.info.change");
        intent.putExtra("info", data);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    private void handleGroupMemberChangeNotify() {
        Application application = TalkInitializer.INSTANCE.getApplicationContext();
        if (application == null) {
            return;
        }
        // getIntValue yields 0 when opType is absent, so a missing opType is broadcast as a member
        // change with value 0.
        int type = changeContent.getIntValue("opType");
        changeContent.getString("targetUserId");
        UserSession.instance.getUserId();
        // opType 5 is routed to its own no-disturb action and returns early, so member-change
        // listeners never receive it.
        if (type == 5) {//DISTRUBE
            handleNoDisturbChange(application);
            return;
        }

        Bundle data = new Bundle();
        data.putString("groupId", changeContent.getString("groupId"));
        data.putInt("opType", type);
        if(this.groupInfo != null){
            data.putString("groupImg", this.groupInfo.getString("groupImg"));
            data.putString("groupLogo", this.groupInfo.getString("groupLogo"));
            data.putString("groupName", this.groupInfo.getString("groupName"));
        }
        putLastMessage(data);
        Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.group.member.change");
        intent.putExtra("info", data);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    private void handleMsgRecallNotify() {
        Application application = TalkInitializer.INSTANCE.getApplicationContext();
        if (application == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("groupId", changeContent.getString("groupId"));
        // getLongValue gives 0 when serverMsgId is absent.
        data.putLong("serverMsgId", changeContent.getLongValue("serverMsgId"));
        data.putString("recallerName", changeContent.getString("recallerName"));
        if(this.groupInfo != null){
            data.putString("groupImg", this.groupInfo.getString("groupImg"));
            data.putString("groupLogo", this.groupInfo.getString("groupLogo"));
            data.putString("groupName", this.groupInfo.getString("groupName"));
        }
        putLastMessage(data);
        Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.msg.recall");
        intent.putExtra("info", data);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * Forwards bannedType, opType and unBannedTime as ints; each becomes 0 when its key is
     * missing.
     */
    private void handleGroupBannedNotify() {
        Application application = TalkInitializer.INSTANCE.getApplicationContext();
        if (application == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("groupId", changeContent.getString("groupId"));
        data.putInt("bannedType", changeContent.getIntValue("bannedType"));
        data.putInt("opType", changeContent.getIntValue("opType"));
        data.putInt("unBannedTime", changeContent.getIntValue("unBannedTime"));

        if(this.groupInfo != null){
            data.putString("groupImg", this.groupInfo.getString("groupImg"));
            data.putString("groupLogo", this.groupInfo.getString("groupLogo"));
            data.putString("groupName", this.groupInfo.getString("groupName"));
        }
        putLastMessage(data);
        Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.group.banned");
        intent.putExtra("info", data);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * Takes the context from its caller, which has already null-checked it, and adds no
     * last-message fields.
     */
    private void handleNoDisturbChange(Context context) {
        Bundle data = new Bundle();
        data.putString("groupId", changeContent.getString("groupId"));
        // getInteger keeps a missing opVal as null, and the key is then left out of the bundle, so
        // listeners can tell absence from 0.
        Integer opVal = changeContent.getInteger("opVal");
        if (opVal != null) {
            data.putInt("opVal", opVal);
        }

        if(this.groupInfo != null){
            data.putString("groupImg", this.groupInfo.getString("groupImg"));
            data.putString("groupLogo", this.groupInfo.getString("groupLogo"));
            data.putString("groupName", this.groupInfo.getString("groupName"));
        }
        Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.group.no.disturb.change");
        intent.putExtra("info", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Does nothing when lastMessage is null, so these keys are simply absent from the bundle.
     */
    private void putLastMessage(Bundle data) {
        if (this.lastMessage != null) {
            data.putString("fromUid", this.lastMessage.getString("fromUid"));
            data.putString("msgData", this.lastMessage.getString("msgData"));
            // The id may arrive as servMsgid or serverMsgId, and servMsgid wins when present. For
            // example, {servMsgid:7, serverMsgId:9} stores 7, and a message with neither key
            // stores 0.
            data.putLong("serverMsgId", this.lastMessage.containsKey("servMsgid")? this.lastMessage.getLongValue("servMsgid") : this.lastMessage.getLongValue("serverMsgId"));
            // The message's time key is stored as msgTime, 0 when absent.
            data.putLong("msgTime", this.lastMessage.getLongValue("time"));
        }
    }

    @Override
    public String printContent() {
        // Includes only changeType and changeContent; lastMessage and groupInfo are left out.
        return "changeType-->" + changeType + ",changeContent-->" + changeContent;
    }
}
