/*
 * Holds one contact's recent-conversation state: last message id and object, unread count, top
 * status, read position, source and relation values, with getLastMessage logging a load error when
 * the last message is missing.
 */
package com.fenvolin.lib.im;

/**
 * 最近联系人对象
 */
public class IMRecentContact {
    public long uid;
    public long mLastMsgId; // 最后一条消息的id
    /**
     * volatile makes each write visible to other threads.
     */
    public volatile int mUnreadCount; // 未读消息数
    public IMMessage mRcLastMessage; // 最后一条消息
    public int mTopStatus;
    /**
     * -1 means no read position yet; copyFrom keeps the current value when the source still has a
     * negative one.
     */
    public long mReadMsgId; // 最后一次读取的消息ID
    public int mUserSourceType;
    public int mUserFriendRelation;
    public int mChatType = 0;
    public int mConsultSourceFrom;
    public IMMessageSource mIMMessageSource;
    public int mConsultSourceFromOnlyMemory;
    public boolean tagUnread;//标记未读

    public int atType;


    public IMRecentContact(long key) {
        this.mReadMsgId = -1;
        this.mUserFriendRelation = 2;
        this.atType = 0;
        uid = key;
    }

    public IMRecentContact(long key, long lastMessageId) {
        this.mReadMsgId = -1;
        this.mUserFriendRelation = 2;
        this.atType = 0;
        uid = key;
        mLastMsgId = lastMessageId;
    }

    public IMMessage getLastMessage() {
        // Logs when the id is not positive or the message is absent, but still returns
        // mRcLastMessage, which may be null.
        if (mLastMsgId <= 0 || null == mRcLastMessage) {
            IMRecentContactManager.logLoadError(uid, "get_last_message");
        }
        return mRcLastMessage;
    }


    public void changeTopStatus(int status) {
        mTopStatus = status;
    }

    @Override
    public String toString() {

        String res = "uid:" + uid + ",lastMessageId:" + mLastMsgId;
        // A NullPointerException from the message body is swallowed, leaving only the uid and id
        // part.
        try {
            if (mRcLastMessage != null) {
                res += ",msgData:" + mRcLastMessage.getMsgBodyData();
            }
        } catch (NullPointerException e) {

        }
        return res;
    }

    /**
     * mRcLastMessage is shared by reference, mIMMessageSource is rebuilt from its JSON string and
     * is left unchanged when rc has none, and tagUnread and mConsultSourceFromOnlyMemory are not
     * copied.
     */
    public void copyFrom(IMRecentContact rc) {
        if (null == rc)
            return;
        uid = rc.uid;
        mLastMsgId = rc.mLastMsgId;
        mUnreadCount = rc.mUnreadCount;
        mRcLastMessage = rc.mRcLastMessage;
        mTopStatus = rc.mTopStatus;
        if (null != rc.mIMMessageSource)
            mIMMessageSource = IMMessageSource.parseJson(rc.mIMMessageSource.toJsonString());
        if (rc.mReadMsgId >= 0) {
            mReadMsgId = rc.mReadMsgId;
        }
        mUserFriendRelation = rc.mUserFriendRelation;
        mChatType = rc.mChatType;
        mConsultSourceFrom = rc.mConsultSourceFrom;
        mUserSourceType = rc.mUserSourceType;
        atType = rc.atType;
    }
}
