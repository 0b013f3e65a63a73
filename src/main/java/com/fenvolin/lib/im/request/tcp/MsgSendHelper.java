/*
 * Sends outgoing chat messages as TCP packets and applies the server's reply to the message, its
 * conversation and local storage. sendMsg stamps defaults on an IMMessage, then routes chat type 0
 * to sendChatMsg and type 1 to sendGroupMsg. Each of these records the message, wraps it in a
 * ChatMessagePacket and passes it to sendPacket with a handler that decodes the reply on success
 * or marks the message failed. sendPacket chooses the thread a packet runs on, and the shared
 * instance keeps a target uid and sub uid that sendMsg reads for one-to-one messages.
 */
package com.fenvolin.lib.im.request.tcp;

import android.content.ContentValues;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatGroupManager;
import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMConversationManager;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.group.IMChatGroupMemberInfo;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.packet.ChatMessagePacket;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.ITcpRespHandler;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.handler.IMDefaultPacketHandler;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.MessageResender;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.NetworkUtil;
import com.fenvolin.lib.im.wire.EConstSourceTypes;
import com.fenvolin.lib.im.wire.group.CGroupMsgSendResp;
import com.fenvolin.lib.im.wire.msg.CMsgSendResp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import melrelor.imdb.ImStorage;

public class MsgSendHelper {

    /**
     * Created lazily by getInstance; the private constructor means every caller shares one
     * instance and its uid fields.
     */
    private static MsgSendHelper mInstance;
    /**
     * A single daemon thread: packets routed here run one after another in submission order, and
     * the thread does not keep the process alive.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("IM-" + "ImageAndAudioSendThread");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Target uid set by setToAndSubUid; sendMsg compares it with a one-to-one message's recipient.
     */
    private long mToUid;
    /**
     * Sub uid copied into mInnerUid of matching one-to-one messages; set to 0 by resetUid.
     */
    private long mSubUid;

    private MsgSendHelper() {
        
    }

    public static synchronized MsgSendHelper getInstance() {
       if (mInstance == null) {
           mInstance = new MsgSendHelper();
       }
       return mInstance;
    }
    
    public void sendPacket(Packet packet) {
        this.sendPacket(packet, null);
    }
    
    /**
     * A null packet raises a RuntimeException. For any other packet, mUid is overwritten with the
     * current session uid, so callers need not set it.
     */
    public void sendPacket(Packet packet, ITcpRespHandler handler) {
        if (null == packet) {
            throw new RuntimeException("packet must be null");
        }
        packet.mUid = IMSessionManager.getInstance().getCurrentUid();
        PacketSendThread sendThread = new PacketSendThread(packet, handler);
        // Types 2 and 12 go through the single-thread executor and are serialized; every other
        // type is handed to AppUtils2.executeWorker.
        if (packet.mPacketType == 2
                || packet.mPacketType == 12) {
            mExecutor.execute(sendThread);
        } else {
            AppUtils2.executeWorker(sendThread);
        }
    }
    
    /**
     * Fills in defaults before routing: a generated id when mMsgID is 0, the current time when
     * mMsgTime is 0, and the conversation's send server id when mServerMsgID is 0 or negative.
     * Values already set are kept, so a resent message reuses its id.
     */
    public void sendMsg(final IMMessage message, final NetworkCallbackFactory.AbsRespDefaultCallback respCallback) {
        // "6" when IMUtils.getSourceTypeValue() equals CLIENT_TYPE_NATIVE_ANDROID_QUALATOR,
        // otherwise "1".
        message.putUserDataExt("contact_source_type", IMUtils.getSourceTypeValue() == EConstSourceTypes.CLIENT_TYPE_NATIVE_ANDROID_QUALATOR.getValue() ? "6" : "1");
        IMConversation conv = IMConversationManager.getConversation(message.getParticipantUid(), message.mChatType);
        IMMessage mLastImMessage = conv.getLastMsg();
        // Time of the conversation's current last message, or 0 when there is none; it is read
        // before this call saves the message.
        message.putUserDataExt("lastMsgTime", String.valueOf(mLastImMessage == null ? 0 : mLastImMessage.mMsgTime));
        if (message.mMsgID == 0) {
            message.mMsgID = IMUtils.createUniqueMsgId();
        }
        if (message.mMsgTime == 0) {
            message.mMsgTime = System.currentTimeMillis();
        }
        if(message.mServerMsgID <= 0){
            message.mServerMsgID = conv.getSendMsgServerId();
        }
        if (message.mFromContact == null || message.mFromContact.mId == 0) {
            IMSessionManager sessionMgr = IMSessionManager.getInstance();
            message.mFromContact = sessionMgr.getCurrentContact();
        }
        // Status 3 is set before dispatch; the success handlers change it to 1 and the failure
        // paths to 2.
        message.mMsgStatus = 3;
        // Removes the isNeedResend marker that onSendChatMsgError adds, so each attempt starts
        // without it.
        message.mMsgContent.removeAttributeToDetail("isNeedResend");
        // A chat type other than 0 or 1 matches no branch: the message is stamped and set to
        // status 3, but no packet is sent.
        if (message.mChatType == 0) {
            // Applies only when the recipient equals the stored mToUid and mSubUid is not
            // negative; the message then carries the sub uid and source 1.
            if (mSubUid >= 0 && mToUid == message.mToContact.mId) {
                message.mInnerUid = mSubUid;
                message.mMsgSource = 1;
            }
            sendChatMsg(message, respCallback);
        } else if (message.mChatType == 1) {
            sendGroupMsg(message, respCallback);
        } 
    }

    /**
     * 发送单聊消息
     */
    private void sendChatMsg(final IMMessage message, final IRespCallback respCallback) {
        // Any exception while saving or building the packet goes to the catch below, which handles
        // it like a send error with code -1.
        try {
            // Auto-resent messages skip the save and the progress-99 callback. All other messages
            // are stored before the packet is built, so onSendChatMsgError always has a stored row
            // to update.
            boolean isNotAuto = message.mMsgSendSourceTag != IMMessage.SendSourceTag.AUTO_RESENT;
            ImLog.debug("-lz- sendChatMsg - " + 0 + " - " + Thread.currentThread().toString());
            if (isNotAuto) {
                //发送之前先保存
                ImLog.debug("-lz- sendChatMsg - " + 1 + " - " + Thread.currentThread().toString());
                IMConversationManager.saveMessage(message);
                ImLog.debug("-lz- sendChatMsg - " + 2 + " - " + Thread.currentThread().toString());
                if (respCallback != null) {
                    respCallback.onProgress(99);
                }
            }

            // Start of the interval that reportMsgSuccess reports as request_time; it runs until
            // the success callback.
            final long startTime = System.currentTimeMillis();
            // onSuccess forwards to onPacketSuccess, which updates the message before notifying
            // respCallback, so the callback already sees the server id and time.
            IMDefaultPacketHandler respListener = new IMDefaultPacketHandler() {
                @Override
                public void onSuccess(Object response) {
                    onPacketSuccess((Packet)response);
                }

                @Override
                public void onPacketSuccess(Packet response) {
                    onSendChatMsgSuccess(message, response);
                    if (respCallback != null) {
                        respCallback.onSuccess(response);
                    }
                    reportMsgSuccess(message, startTime);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Runs before respCallback.onError, so the message and its stored row already
                    // have status 2 when the caller is told.
                    onSendChatMsgError(message, errCode, errMsg);
                    if (respCallback != null) {
                        respCallback.onError(errCode, errMsg);
                    }
                    ImLog.debug("-lz- send chat message error" + errMsg);

                }

                @Override
                public void onProgress(int progress) {
                    if (respCallback != null) {
                        respCallback.onProgress(progress);
                    }
                }

            };

            Packet packet = new ChatMessagePacket(message);
            packet.mShouldWaitConnection = true;
            packet.mTimeout = 10 * 1000;
            sendPacket(packet,respListener);
            ImLog.debug("-lz- sendChatMsg - " + 3 + " - " + Thread.currentThread().toString());

        } catch(Exception e) {
            ImLog.warn("-lz- sendChatMsg fail:" + e.getMessage());
            // Code -1 is below 400000, so the message can still be queued for resend if the client
            // configuration allows it.
            onSendChatMsgError(message, -1, e.getMessage());
            if (respCallback != null) {
                respCallback.onError(-1, e.getMessage());
            }
        }
    }

    /**
     * 发送群聊消息
     */
    private void sendGroupMsg(final IMMessage message,final IRespCallback respCallback) {
        // Group messages are kept in memory only: neither this method nor
        // onReceiveGroupSendResponse writes a database row, unlike the one-to-one path.
        try {
            // Asked again only when the id is still -1 after sendMsg's defaults.
            if (message.mServerMsgID == -1) {
                IMConversation conv = IMConversationManager.getConversation(message.getParticipantUid(), message.mChatType);
                if (conv != null) {
                    message.mServerMsgID = conv.getSendMsgServerId();
                }
            }

            //先保存在内存中
            IMConversationManager.saveMessageInMemoryOnly(message, false);
            //把当前用户头像名字传给客户端
            if (TextUtils.isEmpty(message.getUserDataStrExt("sendUserInfo"))) {
                // sendUserInfo is built only when absent, so a resent message keeps the sender
                // details from its first attempt. If the member info is null, the field reads
                // throw and the catch marks the send failed with code -1.
                IMChatGroupMemberInfo authorInfo = IMChatGroupManager.getInstance().getGroupMemberInfo(message.getParticipantUid(), message.mFromContact.mId);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", authorInfo.sid);
                jsonObject.put("shopId", authorInfo.shopId);
                jsonObject.put("groupid", authorInfo.gid);
                jsonObject.put("uid", authorInfo.mId);
                jsonObject.put("name", authorInfo.mName);
                jsonObject.put("headImg", authorInfo.mHeadUrl);
                jsonObject.put("identity", authorInfo.mIdentity);
                jsonObject.put("note", authorInfo.mGroupNickName);
                jsonObject.put("qualatorStaff", authorInfo.isOffical == true ? 1 : 0);
                message.putUserDataExt("sendUserInfo", jsonObject.toString());
            }

            final long startTime = System.currentTimeMillis();
            // Unlike the one-to-one handler, an error here only sets status 2 in memory and
            // reports the failure; no resend is queued and no stored row is changed.
            IMDefaultPacketHandler handler = new IMDefaultPacketHandler() {

                @Override
                public void onSuccess(Object response) {
                    onPacketSuccess((Packet)response);
                }

                @Override
                public void onPacketSuccess(Packet response) {
                    // The reply is decoded into the message before respCallback.onSuccess runs.
                    onReceiveGroupSendResponse(message, response);
                    if (respCallback != null) {
                        respCallback.onSuccess(response);
                    }
                    reportMsgSuccess(message, startTime);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    message.mMsgStatus = 2;
                    if (respCallback != null) {
                        respCallback.onError(errCode, errMsg);
                    }
                    reportMsgFail(message, errCode, errMsg);
                }

                @Override
                public void onProgress(int progress) {
                    if (respCallback != null) {
                        respCallback.onProgress(progress);
                    }
                }

            };
            
            Packet packet = new ChatMessagePacket(message);
            packet.mShouldWaitConnection = true;
            packet.mTimeout = 10 * 1000;
            sendPacket(packet, handler);
        } catch(Exception e) {
            // Marks the message failed in memory, calls respCallback and reports the failure.
            ImLog.warn("MsgSendHelper:sendGroupMsg fail:" + e.getMessage());
            message.mMsgStatus = 2;
            if (respCallback != null) {
                respCallback.onError(-1, e.getMessage());
            }
            reportMsgFail(message, -1, e.getMessage());
        }   
    }

    /****************************************发送群聊消息处理***********************************************/
    /**
     * 收到了群消息的发送结果
     */
    private void onReceiveGroupSendResponse(IMMessage message, Packet packet) {
        try {
            // Delivered and status 1 are set before decoding, so they stay set even if decoding
            // fails and the catch only logs.
            message.isDelivered = true;
            message.mMsgStatus = 1;
            long oldMsgID = message.mMsgID;
            CGroupMsgSendResp response = CGroupMsgSendResp.ADAPTER.decode(packet.mContent);
            long serverMsgId=IMUtils.convertLong(response.serv_msgid);
            message.mServerMsgID = serverMsgId;
            // Both the server id and the local mMsgID are replaced from the reply, whereas the
            // one-to-one path keeps its local mMsgID.
            message.mMsgID = IMUtils.convertLong(response.msgid);
            message.mMsgTime = IMUtils.convertLong(response.msg_time);
            message.isDelivered = true;
            message.isLocalMsg = false;

            JSONObject userDataObj;
            // Existing userData keys are kept and withdrawFlag is added or overwritten; invalid
            // userData JSON throws here and leaves mUserData unchanged.
            if (message.mUserData != null && !message.mUserData.isEmpty()) {
                userDataObj = new JSONObject(message.mUserData);
            }
            else {
                userDataObj = new JSONObject();
            }
            userDataObj.put("withdrawFlag",IMUtils.convertInteger(response.withdraw_flag, 1));
            message.mUserData = userDataObj.toString();
        } catch (Exception e) {
            ImLog.warn("MsgSendHelper:onReceiveGroupSendResponse fail:" + e.getMessage());
        }
    }
    /****************************************发送群聊消息处理***********************************************/
    
    /****************************************发送单聊消息处理***********************************************/
    private void onSendChatMsgSuccess(IMMessage message, Packet packet) {
        // Status 1 and delivered are set before decoding, so a decode failure, which is only
        // logged, still leaves the message marked sent in memory.
        try {
            message.isDelivered = true;
            message.mMsgStatus = 1;

            CMsgSendResp response = CMsgSendResp.ADAPTER.decode(packet.mContent);
            message.mServerMsgID = IMUtils.convertLong(response.serv_msgid);
            message.mMsgTime = IMUtils.convertLong(response.time);
            message.isLocalMsg = false;

            JSONObject userDataObj;
            if (TextUtils.isEmpty(message.mUserData)) {
                userDataObj = new JSONObject();
            } else {
                userDataObj = new JSONObject(message.mUserData);
            }
            userDataObj.put("withdrawFlag",IMUtils.convertInteger(response.withdraw_flag, 1));
            message.mUserData = userDataObj.toString();
            message.setBlockFlag(IMUtils.convertInteger(response.block_flag, 0));
            //更新到消息列表Adapter
            IMConversationManager.updateChatMessageInMemory(message);

            //更新到消息数据库
            if (IMUtils.convertInteger(response.antispam_flag, 0) == 1) {
                // Added before getMsgDetailData is read for msg_detail, so the stored row carries
                // the antispam flag; the in-memory update above ran before it.
                message.mMsgContent.addAttributeToDetail("antispam_flag", 1);
            }
            // Mirrors the fields just set on the message: server id, delivered 1, local 0, status
            // 1, reply time, merged userData and detail.
            ContentValues values = new ContentValues();
            values.put("server_msg_id", message.mServerMsgID);
            values.put("is_deliveryed", 1);
            values.put("is_local_msg", 0);
            values.put("msg_status", 1);
            values.put("msg_time", message.mMsgTime);
            values.put("user_data", message.mUserData);
            values.put("msg_detail", message.getMsgDetailData());
            // mMsgID is left unchanged on this path because the row is found by msg_id; a changed
            // id would make the update miss the row.
            ImStorage.updateRecord("msg_id="
                    + IMUtils.convertLong(message.mMsgID), values);
            
            if (response.fault_tolerant_flag == 1){
                IMConversationManager.notifyConversationChange(true);
            }

        } catch (Exception e) {
            ImLog.error("-lz- 更新消息失败 " + e.getMessage());
        }
    }

    /**
     * Marks the message failed in memory and in its stored row. When isResendMsg allows it and
     * errCode is below 400000, the message gets isNeedResend in its detail and is queued in
     * MessageResender instead of being reported; otherwise the failure is reported. For example,
     * -1 can be queued, while 400001 is always reported.
     */
    private void onSendChatMsgError(IMMessage message, int errCode, String errMsg) {
        message.mMsgStatus = 2;

        ContentValues values = new ContentValues();
        values.put("msg_status", 2);
        if(IMClientConfManager.isResendMsg(message) && errCode < 400000) {
            //发送单聊消息失败之后的重试机制
            message.mMsgContent.addAttributeToDetail("isNeedResend", true);
            values.put("msg_detail", message.getMsgDetailData());
            MessageResender.getInstance().enqueue(message);
        } else {
            reportMsgFail(message, errCode, errMsg);
        }
        
        //更新到消息数据库
        ImStorage.updateRecord("msg_id="
                + message.mMsgID, values);
    }
    /****************************************发送单聊消息处理***********************************************/

    /****************************************埋点上报***********************************************/
    
    private void reportMsgFail(IMMessage message, int errCode, String errMsg) {
        // Notifies the chat UI for the recipient id, then sends event 200002 with the common
        // fields plus network status, resend count, error text and code. errCode 10 sets
        // att_upload_error to "1"; any other code sets "0".
        IMConversationManager.notifyChatUIChange(message.mToContact.mId);
        Map<String, Object> values = reportMsgCommonParams(message);
        String attUploadError = "0";
        if (errCode == 10) {
            //附件上传失败
            attUploadError = "1";
        }
        values.put("network_status", NetworkUtil.getNetworkStatus(IMHelper.getInstance().getAppContext()));
        values.put("resend_count", message.mResendCount);
        values.put("att_upload_error", attUploadError);
        values.put("errorDes", TextUtils.isEmpty(errMsg) ? "" : errMsg);
        values.put("error_code", String.valueOf(errCode));
        IMReportManager.getInstance().simpleReportWithoutPage("200002", "au2a3g.d4jcml3g.fmvmxzl7Ib.0", values);
    }

    private void reportMsgSuccess(IMMessage message, long startTime) {
        // Milliseconds from the startTime captured before the packet was built to this success
        // callback, sent with event 200001.
        long duration = System.currentTimeMillis() - startTime;
        new IMReportManager.TraceParams();
        Map<String, Object> values = reportMsgCommonParams(message);
        values.put("resend_count", message.mResendCount);
        values.put("request_time", String.valueOf(duration));
        values.put("message_server_id", String.valueOf(message.mServerMsgID));
        IMReportManager.getInstance().simpleReportWithoutPage("200001", "au2a3g.d4jcml3g.ybhek13rm.0", values);
    }
    
    private Map reportMsgCommonParams(IMMessage message) {
        // Report fields shared by both events, each turned into a string; message_send_source_tag
        // is added only when the message has a source tag. The sender and recipient contacts must
        // not be null here.
        Map<String, Object> values = new HashMap<>();
        values.put("chatType", String.valueOf(message.mChatType));
        values.put("messageMediaType", String.valueOf(message.getMediaType()));//消息发送的分类
        values.put("sender_id", String.valueOf(message.mFromContact.mId));
        values.put("receiver_id", String.valueOf(message.mToContact.mId));
        values.put("msg_data", String.valueOf(message.getSendMsgBodyData()));//被发送消息的所有内容集合
        values.put("msg_detail", String.valueOf(message.getSendMsgDetailData()));//拓展信息内容
        values.put("message_id", String.valueOf(message.mMsgID));
        if(message.mMsgSendSourceTag != null){
            values.put("message_send_source_tag", String.valueOf(message.mMsgSendSourceTag));
        }
        return values;
    }

    /**
     * 设置消息的toUid和subUid
     */
    public void setToAndSubUid(long toUid, long subUid){
        // Affects only later one-to-one messages sent through sendMsg to toUid, while subUid is
        // not negative.
        mToUid=toUid;
        mSubUid=subUid;
    }

    public void resetUid(){
        // Returns both values set by setToAndSubUid to 0.
        mToUid=0;
        mSubUid=0;
    }
    
}
