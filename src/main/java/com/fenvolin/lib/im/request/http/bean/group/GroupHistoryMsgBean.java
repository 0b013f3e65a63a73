/*
 * Represents one group message from a history response, with its numbers kept as strings, and
 * turns it into an IMMessage from the current user's point of view.
 */
package com.fenvolin.lib.im.request.http.bean.group;

import android.text.TextUtils;

import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.util.IMUtils;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.message.MessageFactory;

public class GroupHistoryMsgBean {
    public String msgid;
    public String servMsgid;
    public int msgType;
    public String time;
    public String fromUid;
    public String gid;
    public String userData;

    public int msgMediaType;
    public String msgData;
    public String detail;

    /**
     * gid, fromUid, msgid, time and servMsgid must hold decimal longs; otherwise parseLong throws
     * NumberFormatException out of this method. Returns null for a one-way message sent by someone
     * else.
     */
    public IMMessage createIMMessageWithSelf(long currentUid){
        long groupId = Long.parseLong(gid);
        long senderId = Long.parseLong(fromUid);

        //单向消息，客户端过滤
        boolean oneWay = false;
        // A message counts as one-way only when userData is a JSON object with oneWay equal to 1.
        // Unparsable userData is printed and treated as not one-way.
        if(!TextUtils.isEmpty(userData)){
            try {
                JSONObject jsonObject = new JSONObject(userData);
                int oneWayValue = jsonObject.optInt("oneWay",0);
                if(oneWayValue == 1){
                    oneWay = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(oneWay && senderId != currentUid){
            return null;//被过滤
        }

        IMMessage message = null;
        // A message whose sender is the current uid becomes a sent message with status 1 and its
        // notification suppressed; every other message becomes a received message.
        if(senderId == currentUid){
            message = IMMessage.createSendMessage(msgMediaType);
            message.mMsgStatus = 1;
            message.mIgnoreNotifiaction = true;
        }else{
            message = IMMessage.createReceiveMessage(msgMediaType);
        }
        message.mChatType = 1;//群聊
        message.mToContact = new IMContact(groupId);
        message.mFromContact = new IMContact(senderId);
        message.mMsgID = Long.parseLong(msgid);
        message.mMsgTime = Long.parseLong(time);
        message.mMsgType = msgType;
        message.mServerMsgID = Long.parseLong(servMsgid);
        message.mMsgContent = MessageFactory.createMessage(message.mMsgType,msgMediaType,msgData,IMUtils.parseAttributes(detail));
        message.mMsgStatus = 1;
        message.mUserData = userData;
        message.mIsHistoryMsg = true;
        return message;
    }
}
