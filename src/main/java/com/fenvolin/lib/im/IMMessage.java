package com.fenvolin.lib.im;

import android.text.TextUtils;

import com.fenvolin.lib.im.body.AbsMsgBody;
import com.fenvolin.lib.im.extension.AbsMsgContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一条聊天消息。mMsgDirect 1 为发出、2 为收到；mChatType 0 为单聊、1 为群聊；
 * mMsgStatus 0 新建、1 成功、2 失败、3 发送中
 */
public class IMMessage implements Serializable {

    /**
     * 发出消息的来源，记进发送日志
     */
    public enum SendSourceTag {
        NORMAL, AUTO_RESENT, AUTO_REPLY, RHARE, SEND_PRODUCT
    }

    private static final AtomicLong sLastMsgId = new AtomicLong();

    public long mMsgID;
    public long mServerMsgID;
    public long mDBIndexID;
    public long mInnerUid;
    public long mMsgTime;
    public int mMsgDirect;
    public int mChatType;
    public int mMsgStatus;
    public int mMsgType;
    public int mMsgSource;
    public int mMsgShowType;
    public int mToSourceType;
    public int mStrongWeakNotify;
    public int mResendCount;
    public int mProgress;
    public boolean mIsHistoryMsg;
    public boolean mIsTempMsg;
    public boolean mGroupAllFlag;
    public boolean mIgnoreNotifiaction;
    public boolean isAcked;
    public boolean isDelivered;
    public boolean isLocalMsg;
    public String mUserData;
    public SendSourceTag mMsgSendSourceTag;

    public IMContact mFromContact;
    public IMContact mToContact;

    public AbsMsgContent mMsgContent;
    public AbsMsgBody mMsgBody;

    private int mMediaType;

    private IMMessage(int direct, int mediaType) {
        this.mMsgDirect = direct;
        this.mMediaType = mediaType;
        this.mMsgTime = System.currentTimeMillis();
        this.mMsgID = nextMsgId(mMsgTime);
    }

    /**
     * 本地消息 id：按时间递增且不重复
     */
    private static long nextMsgId(long now) {
        while (true) {
            long last = sLastMsgId.get();
            long next = Math.max(now, last + 1);
            if (sLastMsgId.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    /**
     * 当前用户发出的消息，发送人为当前登录用户
     */
    public static IMMessage createSendMessage(int mediaType) {
        IMMessage message = new IMMessage(1, mediaType);
        message.mFromContact = IMSessionManager.getInstance().getCurrentContact();
        message.mMsgStatus = 0;
        message.isLocalMsg = true;
        message.mMsgSendSourceTag = SendSourceTag.NORMAL;
        return message;
    }

    /**
     * 收到的消息，接收人为当前登录用户
     */
    public static IMMessage createReceiveMessage(int mediaType) {
        IMMessage message = new IMMessage(2, mediaType);
        message.mToContact = IMSessionManager.getInstance().getCurrentContact();
        message.mMsgStatus = 1;
        return message;
    }

    /**
     * 会话对方：群聊为群，单聊发出时为收件人、收到时为发件人
     */
    public IMContact getParticipant() {
        if (mChatType == 1 || mMsgDirect == 1) {
            return mToContact;
        }
        return mFromContact;
    }

    public long getParticipantUid() {
        IMContact participant = getParticipant();
        return participant == null ? 0 : participant.mId;
    }

    public int getMediaType() {
        if (mMsgContent != null) {
            return mMsgContent.getMediaType();
        }
        if (mMsgBody != null) {
            return mMsgBody.getMediaType();
        }
        return mMediaType;
    }

    public int getShowType() {
        if (mMsgContent != null) {
            return mMsgContent.getShowType();
        }
        if (mMsgBody != null) {
            return mMsgBody.getShowType();
        }
        return mMsgShowType;
    }

    private AbsMsgBody body() {
        return mMsgContent != null ? mMsgContent : mMsgBody;
    }

    public String getMsgBodyData() {
        AbsMsgBody body = body();
        return body == null ? null : body.getMsgBodyData();
    }

    public String getSendMsgBodyData() {
        AbsMsgBody body = body();
        return body == null ? null : body.getSendMsgBodyData();
    }

    public String getMsgDetailData() {
        AbsMsgBody body = body();
        return body == null ? null : body.getMsgDetailData();
    }

    public String getSendMsgDetailData() {
        AbsMsgBody body = body();
        return body == null ? null : body.getSendMsgDetailData();
    }

    /**
     * 额外属性的 JSON 串，存进 msg_attribute 列
     */
    public String getExtraAttributes() {
        AbsMsgBody body = body();
        return body == null ? null : body.getExtraData();
    }

    public void addAllExtraAttributes(Map<String, Object> extraAttributes) {
        AbsMsgBody body = body();
        if (body != null) {
            body.addAllExtraAttributes(extraAttributes);
        }
    }

    /**
     * 第二主键：内容的键，没有内容时用本地消息 id
     */
    public String getSecondKey() {
        AbsMsgBody body = body();
        return body == null ? String.valueOf(mMsgID) : body.getSecondKey();
    }

    private JSONObject userDataJson() {
        if (!TextUtils.isEmpty(mUserData)) {
            try {
                return new JSONObject(mUserData);
            } catch (JSONException e) {
            }
        }
        return new JSONObject();
    }

    public void putUserDataExt(String key, int value) {
        JSONObject json = userDataJson();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            return;
        }
        mUserData = json.toString();
    }

    public void putUserDataExt(String key, String value) {
        JSONObject json = userDataJson();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            return;
        }
        mUserData = json.toString();
    }

    /**
     * 用户数据里的整数，没有或不是数字时为 0
     */
    public int getUserDataIntExt(String key) {
        return userDataJson().optInt(key, 0);
    }

    public String getUserDataStrExt(String key) {
        JSONObject json = userDataJson();
        return json.has(key) ? json.optString(key) : null;
    }

    /**
     * 对方拒收（被拉黑）时服务端给的标记，记在用户数据的 blockFlag 里
     */
    public void setBlockFlag(int blockFlag) {
        putUserDataExt("blockFlag", blockFlag);
    }

    public int getBlockFlag() {
        return getUserDataIntExt("blockFlag");
    }

    public void copyFrom(IMMessage o) {
        if (o == null) {
            return;
        }
        mMsgID = o.mMsgID;
        mServerMsgID = o.mServerMsgID;
        mDBIndexID = o.mDBIndexID;
        mInnerUid = o.mInnerUid;
        mMsgTime = o.mMsgTime;
        mMsgDirect = o.mMsgDirect;
        mChatType = o.mChatType;
        mMsgStatus = o.mMsgStatus;
        mMsgType = o.mMsgType;
        mMsgSource = o.mMsgSource;
        mMsgShowType = o.mMsgShowType;
        mToSourceType = o.mToSourceType;
        mStrongWeakNotify = o.mStrongWeakNotify;
        mResendCount = o.mResendCount;
        mProgress = o.mProgress;
        mIsHistoryMsg = o.mIsHistoryMsg;
        mIsTempMsg = o.mIsTempMsg;
        mGroupAllFlag = o.mGroupAllFlag;
        mIgnoreNotifiaction = o.mIgnoreNotifiaction;
        isAcked = o.isAcked;
        isDelivered = o.isDelivered;
        isLocalMsg = o.isLocalMsg;
        mUserData = o.mUserData;
        mMsgSendSourceTag = o.mMsgSendSourceTag;
        mFromContact = o.mFromContact;
        mToContact = o.mToContact;
        mMsgContent = o.mMsgContent;
        mMsgBody = o.mMsgBody;
        mMediaType = o.mMediaType;
    }
}
